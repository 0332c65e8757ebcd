package com.google.firebase.components;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * This is an implementation of a delegating provider that will either delegate to the provider it
 * was constructed with or can have its real provider set after the fact and will forward all {@link
 * DeferredHandler}s present at the time and any added in the future to its real provider.
 */
class p<T> implements Deferred<T>, Provider<T> {
  private static final DeferredHandler<Object> a = s.a();
  private static final Provider<Object> b = t.a();

  /**
   * An update to the delegate must only occur when synchronized on this, but reads do not need to
   * be synchronized.
   */
  private volatile Provider<T> d;

  /**
   * Updates to the handler must only occur when synchronized on this. Reads can occur outside of
   * the synchronized block, but we must re-read in the synchronized block if the value is used
   * there.
   */
  @GuardedBy("this")
  private DeferredHandler<T> c;

  private p(DeferredHandler<T> handler, Provider<T> delegate) {
    this.c = handler;
    this.d = delegate;
  }

  /**
   * Build a new instance with no delegate assigned.
   *
   * @param <T> the type of the component that will be provided.
   */
  @SuppressWarnings("unchecked")
  static <T> p<T> a() {
    return new p<>((DeferredHandler<T>) a, (Provider<T>) b);
  }

  /**
   * Build a new instance with the provider as its delegate directly.
   *
   * @param <T> the type of the component that will be provided.
   */
  static <T> p<T> a(Provider<T> provider) {
    return new p<>(null, provider);
  }

  /**
   * Set the active provider for this delegate if one isn't already set.
   *
   * @param provider The provider to delegate to.
   */
  void b(Provider<T> provider) {
    if (this.d != b) {
      throw new IllegalStateException("provide() can be called only once.");
    }
    DeferredHandler<T> currentHandler;
    synchronized (this) {
      currentHandler = c;
      c = null;
      d = provider;
    }
    currentHandler.handle(provider);
  }

  @Override
  public T get() {
    return d.get();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void whenAvailable(@NonNull DeferredHandler<T> handler) {
    Provider<T> delegateProvider;
    delegateProvider = this.d;

    // common shortcut of already initialized
    if (delegateProvider != b) {
      handler.handle(delegateProvider);
      return;
    }

    Provider<T> toCall = null;
    synchronized (this) {

      // any update happens inside a synchronized block so this will be the
      // definitive real value.
      delegateProvider = this.d;

      // didn't change so far
      if (delegateProvider == b) {
        this.c = q.a(this.c, handler);
      } else {
        toCall = delegateProvider;
      }
    }

    if (toCall != null) {
      handler.handle(delegateProvider);
    }
  }
}
