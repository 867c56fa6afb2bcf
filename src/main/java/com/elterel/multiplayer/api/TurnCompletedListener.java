/*
 * Reports the local turn's command and next player, or the game's end.
 */
package com.elterel.multiplayer.api;

public interface TurnCompletedListener<Game, Command> {
	void handleTurnCompleted(Game game, Command command, Player nextPlayer);
	void handleGameCompleted();
}
