/*
 * Pairs an event constant with its untyped data, so differently typed events can share one list or
 * message.
 */
package com.elterel.fenlelia.service.messages;

public final class Event {
  public final ServiceEvent<?> event;
  public final Object data;

  public Event(final ServiceEvent<?> event, final Object data) {
    this.event = event;
    this.data = data;
  }
}
