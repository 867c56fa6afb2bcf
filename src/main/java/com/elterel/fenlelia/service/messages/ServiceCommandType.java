/*
 * Ordinals become Message.what values and ServiceCommand.fromInt indexes, so their order matters.
 */
package com.elterel.fenlelia.service.messages;

public enum ServiceCommandType {
  INIT_GAME,
  INIT_GAME_FINISHED,
  CREATE_GAME,
  CONTINUE_GAME,
  MAKE_TURN,
  NEXT_GAME,
  REPLAY_GAME,
}
