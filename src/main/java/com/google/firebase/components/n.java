package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

/** A basic task that takes an event and an entry and calls the handler with the event */
final class n implements Runnable {
  private final Map.Entry a;
  private final Event b;

  private n(Map.Entry entry, Event event) {
    this.a = entry;
    this.b = event;
  }

  public static Runnable a(Map.Entry entry, Event event) {
    return new n(entry, event);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void run() {
    ((EventHandler) a.getKey()).handle(b);
  }
}
