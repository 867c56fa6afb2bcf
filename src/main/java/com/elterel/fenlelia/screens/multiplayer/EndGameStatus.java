/*
 * Outcome of a finished game, shown at the end and counted.
 */
package com.elterel.fenlelia.screens.multiplayer;

public enum EndGameStatus {
    VICTORY, LOSS, DRAW;
}
