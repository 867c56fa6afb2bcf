/*
 * Defines one constant per event type, whose type parameter fixes the payload each broadcast may
 * carry. Each constant registers itself in an EnumMap as it is created. fromInt and fromType look
 * a constant up again from a Message.what ordinal or an enum value. Because each type has exactly
 * one instance, events can be compared with ==. EVENT_GROUP lets several queued events travel in
 * one message.
 */
package com.elterel.fenlelia.service.messages;

import com.elterel.fenlelia.service.data.DealData;
import com.elterel.fenlelia.service.data.EndRoundData;
import com.elterel.fenlelia.service.data.FullGameData;
import com.elterel.fenlelia.service.data.HideAttackData;
import com.elterel.fenlelia.service.data.PlayerTurnData;
import com.elterel.fenlelia.service.data.TurnParams;

import fenlelia.cards.AttackHistory;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class ServiceEvent<Data> extends AbstractServiceMessage<ServiceEventType, Data> {
  private static final String PREFIX = "fenlelia.service_event.";

  /**
   * Declared before the constants so it exists when their initializers call newInstance; placing
   * it below them would throw NullPointerException during class initialization.
   */
  private static final Map<ServiceEventType, ServiceEvent<?>> sEventMap =
      new EnumMap<ServiceEventType, ServiceEvent<?>>(ServiceEventType.class);

  public static final ServiceEvent<Void> CREATE_GAME = newInstance(ServiceEventType.CREATE_GAME);
  public static final ServiceEvent<Void> INIT_GAME = newInstance(ServiceEventType.INIT_GAME);
  public static final ServiceEvent<Void> INIT_GAME_FINISHED = newInstance(ServiceEventType.INIT_GAME_FINISHED);
  public static final ServiceEvent<TurnParams> SELECT_TURN = newInstance(ServiceEventType.SELECT_TURN);
  public static final ServiceEvent<DealData> DEAL_CARDS = newInstance(ServiceEventType.DEAL_CARDS);
  public static final ServiceEvent<PlayerTurnData> SHOW_TURN = newInstance(ServiceEventType.SHOW_TURN);
  public static final ServiceEvent<AttackHistory> SHOW_ATTACK = newInstance(ServiceEventType.SHOW_ATTACK);
  public static final ServiceEvent<HideAttackData> HIDE_ATTACK = newInstance(ServiceEventType.HIDE_ATTACK);
  public static final ServiceEvent<EndRoundData> SHOW_END_ROUND = newInstance(ServiceEventType.SHOW_END_ROUND);
  public static final ServiceEvent<Void> HIDE_END_ROUND = newInstance(ServiceEventType.HIDE_END_ROUND);
  public static final ServiceEvent<FullGameData> UPDATE_GAME_STATE = newInstance(ServiceEventType.UPDATE_GAME_STATE);
  public static final ServiceEvent<Void> END_SELECT = newInstance(ServiceEventType.END_SELECT);
  public static final ServiceEvent<Void> ERROR_LOADING_GAME = newInstance(ServiceEventType.ERROR_LOADING_GAME);
  public static final ServiceEvent<Void> ERROR_SAVING_GAME = newInstance(ServiceEventType.ERROR_SAVING_GAME);
  /**
   * Its data is the List<Event> that ServiceEventGroup builds when a released block holds more
   * than one event.
   */
  public static final ServiceEvent<List<Event>> EVENT_GROUP = newInstance(ServiceEventType.EVENT_GROUP);

  ServiceEvent(final ServiceEventType type) {
    super(PREFIX, type);
  }

  /**
   * Comparing identity is enough because each type has one constant; ServiceEventGroup treats this
   * event as a stop event whatever its configured set.
   */
  public static boolean isTurnSelect(final ServiceEvent<?> event) {
    return event == ServiceEvent.SELECT_TURN;
  }

  private static final ServiceEventType[] sEventTypes = ServiceEventType.values();

  private static <Data> ServiceEvent<Data> newInstance(final ServiceEventType type) {
    final ServiceEvent<Data> newEvent = new ServiceEvent<Data>(type);
    sEventMap.put(newEvent.type, newEvent);
    return newEvent;
  }

  /**
   * Maps a Message.what ordinal back to its constant; an index outside ServiceEventType's range,
   * including -1, throws ArrayIndexOutOfBoundsException, and a type with no registered constant
   * yields null.
   */
  public static ServiceEvent<?> fromInt(final int event) {
    return sEventMap.get(sEventTypes[event]);
  }

  public static ServiceEvent<?> fromType(final ServiceEventType event) {
    return sEventMap.get(event);
  }
}
