package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements lazy instantiation aka. lazy injection of {@link Set} requiring {@link Provider}s
 * initialization.
 */
class o<T> implements Provider<Set<T>> {
  private volatile Set<Provider<T>> a =
      Collections.newSetFromMap(new ConcurrentHashMap<>());
  private volatile Set<T> b = null;

  o(Collection<Provider<T>> providers) {
    this.a.addAll(providers);
  }

  static o<?> a(Collection<Provider<?>> providers) {
    @SuppressWarnings("unchecked") // T_1..n -> ? as T_1..n are subtypes of Object
    Set<Provider<Object>> casted = (Set<Provider<Object>>) (Set<?>) providers;
    return new o<>(casted);
  }

  private synchronized void b() {
    for (Provider<T> provider : a) {
      b.add(provider.get());
    }
    a = null;
  }

  /**
   * Returns an unmodifiable view of the resolved instances, resolving the providers on first use.
   */
  public Set<T> a() {
    if (b == null) {
      synchronized (this) {
        if (b == null) {
          b = Collections.newSetFromMap(new ConcurrentHashMap<>());
          b();
        }
      }
    }
    return Collections.unmodifiableSet(b);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  synchronized void a(Provider<T> provider) {
    Object objToAdd = provider;
    Set set = b;
    if (b == null) {
      set = a;
    } else {
      objToAdd = provider.get();
    }
    set.add(objToAdd);
  }

  @Override
  public Set<T> get() {
    return a();
  }
}
