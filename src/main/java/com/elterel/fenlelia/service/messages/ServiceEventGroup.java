/*
 * Queues events and releases them in blocks that end at a stop event, either SELECT_TURN or a type
 * passed to setStopEvents. Each broadcast call sends one block: a lone event as is, or several
 * wrapped in one EVENT_GROUP message. Setting setIgnoreStopEvents(true) flushes the whole queue at
 * once.
 */
package com.elterel.fenlelia.service.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class ServiceEventGroup {
  private final List<Event> mEventList = new ArrayList<>();
  private final Set<ServiceEventType> mStopEvents = EnumSet.noneOf(ServiceEventType.class);
  private boolean mIgnoreStopEvents;

  public ServiceEventGroup() {
  }

  public void setStopEvents(final Set<ServiceEventType> stopEvents) {
    // Replaces rather than merges the previous set; the argument's elements are copied, so later
    // changes to it have no effect.
    mStopEvents.clear();
    mStopEvents.addAll(stopEvents);
  }

  public void setIgnoreStopEvents(final boolean ignoreStopEvents) {
    mIgnoreStopEvents = ignoreStopEvents;
  }

  public void add(final Event e) {
    if(e != null) {
      mEventList.add(e);
    }
  }

  public <Data> void add(final ServiceEvent<Data> event, final Data data) {
    add(MessageUtils.getEvent(event, data));
  }

  public void add(final ServiceEvent<Void> event) {
    add(MessageUtils.getEvent(event));
  }

  //removes and returns the events up to and including the first stop event,
  //or all events when stop events are ignored
  private List<Event> getEventBlock() {
    if(!mIgnoreStopEvents) {
      final int count = mEventList.size();
      for(int i = 0; i < count; i++) {
        final Event e = mEventList.get(i);
        if(ServiceEvent.isTurnSelect(e.event) || mStopEvents.contains(e.event.type)) {
          if(i == 0) {
            final List<Event> list = Collections.singletonList(e);
            mEventList.remove(0);
            return list;
          }
          // Example: for the queue [DEAL_CARDS, SHOW_TURN, SELECT_TURN, SHOW_ATTACK], i is 2; the
          // view of the first three is copied, then clearing it removes them from the queue,
          // leaving SHOW_ATTACK.
          final List<Event> subList = mEventList.subList(0, i + 1);
          final List<Event> list = new ArrayList<>(subList);
          subList.clear();
          return list;
        }
      }
      return null;
    }
    final List<Event> list = new ArrayList<>(mEventList);
    mEventList.clear();
    return list;
  }

  /**
   * Sends at most one block per call and returns true if one was taken, even when no broadcast
   * handler is set; an empty queue, or one with no stop event, returns false.
   */
  public boolean broadcast() {
    boolean sent = false;
    final List<Event> block = getEventBlock();
    if(block != null) {
      final int size = block.size();
      if(size > 0) {
        if(size == 1) {
          MessageUtils.broadcast(block.get(0));
        } else {
          MessageUtils.broadcast(MessageUtils.getMessage(ServiceEvent.EVENT_GROUP, block));
        }
        sent = true;
      }
    }
    return sent;
  }
}
