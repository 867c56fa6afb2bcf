/*
 * Encodes the classic variant's player actions (take, turn, pass, reflect, plus the inherited
 * fill-hands code) as an int code with an optional card, and turns the code back into checks and
 * display text. The static factories build outgoing commands with a null executor. fromTransport
 * rebuilds a received command with the current player filled in. The is* checks then compare the
 * stored code.
 */
package com.elterel.fenlelia.screens.multiplayer.classic;

import com.elterel.fenlelia.screens.multiplayer.FenleliaCommand;
import com.elterel.multiplayer.api.Player;

import fenlelia.cards.Card;

public class ClassicFenleliaCommand extends FenleliaCommand {

    /**
     * Codes 1 to 4 have meaning only in this variant, because the throw-in variant gives the same
     * numbers to other actions; a code must be decoded by the command class of the game in play.
     */
    private static final int COMMAND_TAKE = 1;
    private static final int COMMAND_TURN = 2;
    private static final int COMMAND_PASS = 3;
    private static final int COMMAND_REFLECT = 4;

    public ClassicFenleliaCommand(int command, Player executor, Card card) {
        super(command, executor, card);
    }

    public boolean isTake() {
        return command == COMMAND_TAKE;
    }

    public boolean isPass() {
        return command == COMMAND_PASS;
    }

    public boolean isTurn() {
        return command == COMMAND_TURN;
    }

    public boolean isReflect() {
        return command == COMMAND_REFLECT;
    }

    /**
     * This is the only factory that sets an executor: it stores the player passed in, which the
     * controller supplies as the player to start with.
     */
    public static ClassicFenleliaCommand createFillHands(Player lastAttacker) {
        return new ClassicFenleliaCommand(COMMAND_FILL_HANDS, lastAttacker, null);
    }

    public static ClassicFenleliaCommand doReflect(Card card) {
        return new ClassicFenleliaCommand(COMMAND_REFLECT, null, card);
    }

    public static ClassicFenleliaCommand doTurn(Card c) {
        return new ClassicFenleliaCommand(COMMAND_TURN, null, c);
    }

    public static ClassicFenleliaCommand doPass() {
        return new ClassicFenleliaCommand(COMMAND_PASS, null, null);
    }

    public static ClassicFenleliaCommand doTake() {
        return new ClassicFenleliaCommand(COMMAND_TAKE, null, null);
    }

    @Override
    public String toString() {
        String text;
        switch (command) {
            case COMMAND_TAKE:
                text = "TAKE";
                break;
            case COMMAND_TURN:
                text = "TURN " + card;
                break;
            case COMMAND_PASS:
                text = "PASS";
                break;
            case COMMAND_REFLECT:
                text = "REFLECT " + card;
                break;
            // Codes not listed above, such as fill-hands, fall back to the base class text.
            default:
                text = super.toString();
        }
        return text;
    }

    /**
     * Rebuilds a received command. currPlayer is stored in the executor slot.
     */
    public static ClassicFenleliaCommand fromTransport(int command, Player currPlayer, Card card) {
        return new ClassicFenleliaCommand(command, currPlayer, card);
    }
}
