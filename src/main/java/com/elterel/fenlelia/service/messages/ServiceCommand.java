/*
 * Defines one constant per command type, whose type parameter fixes the payload
 * MessageUtils.execute accepts for it. Each constant registers itself in an EnumMap while it is
 * created. fromInt uses the cached values() array to turn a Message.what ordinal back into that
 * constant.
 */
package com.elterel.fenlelia.service.messages;

import com.elterel.fenlelia.service.data.CreateGameData;
import com.elterel.fenlelia.service.data.TurnData;

import java.util.EnumMap;
import java.util.Map;

public final class ServiceCommand<Data> extends AbstractServiceMessage<ServiceCommandType, Data> {
  private static final String PREFIX = "fenlelia.service_command.";

  /**
   * Declared before the constants so it exists when their initializers call newInstance; placing
   * it below them would throw NullPointerException during class initialization.
   */
  private static final Map<ServiceCommandType, ServiceCommand<?>> sCommandMap =
      new EnumMap<ServiceCommandType, ServiceCommand<?>>(ServiceCommandType.class);

  public static final ServiceCommand<Void> INIT_GAME = newInstance(ServiceCommandType.INIT_GAME);
  public static final ServiceCommand<Void> INIT_GAME_FINISHED = newInstance(ServiceCommandType.INIT_GAME_FINISHED);
  public static final ServiceCommand<CreateGameData> CREATE_GAME = newInstance(ServiceCommandType.CREATE_GAME);
  public static final ServiceCommand<Void> CONTINUE_GAME = newInstance(ServiceCommandType.CONTINUE_GAME);
  public static final ServiceCommand<TurnData> MAKE_TURN = newInstance(ServiceCommandType.MAKE_TURN);
  public static final ServiceCommand<Void> NEXT_GAME = newInstance(ServiceCommandType.NEXT_GAME);
  public static final ServiceCommand<Void> REPLAY_GAME = newInstance(ServiceCommandType.REPLAY_GAME);

  ServiceCommand(final ServiceCommandType type) {
    super(PREFIX, type);
  }

  private static final ServiceCommandType[] sCommandTypes = ServiceCommandType.values();

  private static <Data> ServiceCommand<Data> newInstance(final ServiceCommandType type) {
    final ServiceCommand<Data> newCommand = new ServiceCommand<Data>(type);
    sCommandMap.put(newCommand.type, newCommand);
    return newCommand;
  }

  /**
   * The argument is the ordinal that MessageUtils.getMessage put in what; any value outside 0 to
   * 6, such as -1, throws ArrayIndexOutOfBoundsException.
   */
  public static ServiceCommand<?> fromInt(final int command) {
    return sCommandMap.get(sCommandTypes[command]);
  }
}
