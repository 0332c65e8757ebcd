/*
 * Joins two deferred handlers into one, so that one handle call reaches both; pairing a pair with
 * a further handler again lets any number of waiting handlers be held as a single handler.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * A deferred handler that will delegate calls to two underlying handlers.
 */
final class q implements Deferred.DeferredHandler {
  private final Deferred.DeferredHandler a;
  private final Deferred.DeferredHandler b;

  private q(Deferred.DeferredHandler first, Deferred.DeferredHandler second) {
    this.a = first;
    this.b = second;
  }

  public static Deferred.DeferredHandler a(
      Deferred.DeferredHandler first, Deferred.DeferredHandler second) {
    return new q(first, second);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void handle(Provider provider) {
    // The first handler always runs before the second, so handlers chained as q.a(earlier, later)
    // run in the order they were added.
    a.handle(provider);
    b.handle(provider);
  }
}
