package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Thread-safe implementation of {@link Publisher} and {@link Subscriber} interfaces in strict
 * Publish-Subscribe pattern.
 */
class m implements Publisher, Subscriber {

  /** Executor on which the event handlers will be called if not specified by the user. */
  private final Executor c;

  /**
   * Registry of all the {@link EventHandler}s intended to receive events of the type used as a key.
   */
  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a =
      new HashMap<>();

  /**
   * Internal queue of events for synchronous events flushing. Holds events until {@link #a()}
   * flushes them.
   */
  @GuardedBy("this")
  private Queue<Event<?>> b = new ArrayDeque<>();

  m(Executor executor) {
    this.c = executor;
  }

  /**
   * Internal method for retrieving the event handler set for specified {@link Event}.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = a.get(event.getType());
    return handlers == null
        ? Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet()
        : handlers.entrySet();
  }

  void a() {
    Queue<Event<?>> events = null;
    synchronized (this) {
      if (b != null) {
        events = b;
        b = null;
      }
    }
    if (events != null) {
      for (Event<?> evt : events) {
        publish(evt);
      }
    }
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }
    for (final Map.Entry<EventHandler<Object>, Executor> entry : a(event)) {
      entry.getValue().execute(n.a(entry, event));
    }
  }

  @Override
  public <T> void subscribe(Class<T> type, final EventHandler<? super T> handler) {
    subscribe(type, c, handler);
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<>());
    }
    @SuppressWarnings("unchecked") // casting Handler<T> -> Handler<Object>
    EventHandler<Object> castHandler = (EventHandler<Object>) handler;
    a.get(type).put(castHandler, executor);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!a.containsKey(type)) {
      return;
    }

    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = a.get(type);
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      a.remove(type);
    }
  }
}
