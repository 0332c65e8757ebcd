package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** A noop provider for use when none is present. */
final class t implements Provider<Object> {
  private static final t a = new t();

  private t() {}

  public static Provider<Object> a() {
    return a;
  }

  @Override
  public Object get() {
    return null;
  }
}
