/*
 * Supplies one shared handler whose handle call does nothing with the provider, so it can be the
 * empty start of a handler chain.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/** A singleton handler that does nothing. */
final class s implements Deferred.DeferredHandler {
  private static final s a = new s();

  private s() {}

  public static Deferred.DeferredHandler a() {
    return a;
  }

  @Override
  public void handle(Provider provider) {
    // noop
  }
}
