package com.elterel.fenlelia.screens.game;

/**
 * Told by GameLayoutHelper when a deal, a turn or the clearing of the table has finished
 * animating, so the game can go on.
 */
public interface GameEventHandler {
	void continueGame();
}
