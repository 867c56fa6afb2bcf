/*
 * A move sent between players: a numeric command code, the player who made it and an optional
 * card. Only the fill-hands code is known here, and toString prints any other code as unknown.
 */
package com.elterel.fenlelia.screens.multiplayer;

import com.elterel.multiplayer.api.Player;
import com.elterel.multiplayer.api.RoomPlayers;

import fenlelia.cards.Card;

public class FenleliaCommand {

    protected static final int COMMAND_FILL_HANDS = 0;

    public final int command;
    public final Player executor;
    public final Card card;

    protected FenleliaCommand(int command, Player executor, Card card) {
        this.command = command;
        this.executor = executor;
        this.card = card;
    }

    public boolean isFillHands() {
        return command == COMMAND_FILL_HANDS;
    }

    /**
     * The room players are not consulted; the stored executor is returned.
     */
    public Player getExecutor(RoomPlayers players) {
        return executor;
    }

    public Card getCard() {
        return card;
    }

    @Override
    public String toString() {
        String text;
        switch (command) {
        case COMMAND_FILL_HANDS:
            text = "FILL_HANDS " + executor;
            break;

        default:
            text = "unknown";
            break;
        }
        return text;
    }

}
