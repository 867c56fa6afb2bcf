/*
 * Routes messages to two Android Handlers: events go to the broadcast handler, and commands go to
 * the execute handler. Typed events and commands become Messages whose what is the type's ordinal
 * and whose obj is the data. An Event object is sent whole with what -1. Each handler is replaced
 * under its own write lock and read under the read lock while sending. If no handler is set, the
 * message is dropped.
 */
package com.elterel.fenlelia.service.messages;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class MessageUtils {
  private static final boolean LOG = false;
  private static final String TAG = MessageUtils.class.getSimpleName();

  private MessageUtils() {}

  /**
   * Separate locks let broadcasts and executes proceed independently; many senders may hold a read
   * lock at once, while a setter's write lock waits for them to finish.
   */
  private static final ReadWriteLock sBroadcastLock = new ReentrantReadWriteLock();
  private static final ReadWriteLock sExecuteLock = new ReentrantReadWriteLock();
  private static Handler sBroadcastHandler;
  private static Handler sExecuteHandler;

  public static void setBroadcastHandler(final Handler handler) {
    //writer blocks all readers from entering lock
    sBroadcastLock.writeLock().lock();
    try {
      sBroadcastHandler = handler;
    } finally {
      sBroadcastLock.writeLock().unlock();
    }
  }

  public static void setExecuteHandler(final Handler handler) {
    sExecuteLock.writeLock().lock();
    try {
      sExecuteHandler = handler;
    } finally {
      sExecuteLock.writeLock().unlock();
    }
  }

  public static <Data> Message getMessage(final ServiceCommand<Data> command, final Data data) {
    final Message msg = Message.obtain();
    // The receiver maps this back with ServiceCommand.fromInt; obj carries the payload unchanged.
    msg.what = command.type.ordinal();
    msg.obj = data;
    return msg;
  }

  public static <Data> Event getEvent(final ServiceEvent<Data> event, final Data data) {
    return new Event(event, data);
  }

  public static Event getEvent(final ServiceEvent<Void> event) {
    return getEvent(event, null);
  }

  public static <Data> Message getMessage(final ServiceEvent<Data> event, final Data data) {
    final Message msg = Message.obtain();
    msg.what = event.type.ordinal();
    msg.obj = data;
    return msg;
  }

  public static void broadcast(final Event e) {
    if(e != null) {
      final Message msg = Message.obtain();
      // Ordinals are never negative, so -1 cannot clash with a typed message's what; the whole
      // Event rides in obj.
      msg.what = -1;
      msg.obj = e;
      broadcast(msg);
    }
  }

  public static void broadcast(final Message msg) {
    if(msg != null) {
      //prevent the handler from changing while trying to use it
      sBroadcastLock.readLock().lock();
      try {
        // Before a handler is set, or after it is set to null, the message is dropped without
        // error.
        if(sBroadcastHandler != null) {
          sBroadcastHandler.sendMessage(msg);
        }
      } finally {
        sBroadcastLock.readLock().unlock();
      }
    }
  }

  public static void broadcast(final ServiceEvent<Void> event) {
    broadcast(event, null);
  }

  public static <Data> void broadcast(final ServiceEvent<Data> event, final Data data) {
    broadcast(getMessage(event, data));
  }

  public static void execute(final Message msg) {
    //prevent the handler from changing while trying to use it
    sExecuteLock.readLock().lock();
    try {
      if(sExecuteHandler != null) {
        sExecuteHandler.sendMessage(msg);
      }
    } finally {
      sExecuteLock.readLock().unlock();
    }
  }

  public static void execute(final ServiceCommand<Void> command) {
    execute(command, null);
  }

  /**
   * Boxes the primitive so the generic overload binds Data to Integer.
   */
  public static void execute(final ServiceCommand<Integer> command, final int data) {
    execute(command, Integer.valueOf(data));
  }

  public static <Data> void execute(final ServiceCommand<Data> command, final Data data) {
    execute(getMessage(command, data));
  }
}
