/*
 * Defines the throw-in variant's command codes and wraps each one, with an optional card, in a
 * FenleliaCommand. The controller builds outgoing commands through the create* factories.
 * Receivers rebuild commands from a raw code, player and card with fromTransport. The is* checks
 * then compare the stored code, and toString gives a readable form for each code.
 */
package com.elterel.fenlelia.screens.multiplayer.throwin;

import com.elterel.fenlelia.screens.multiplayer.FenleliaCommand;
import com.elterel.multiplayer.api.Player;

import fenlelia.cards.Card;

public class ThrowInFenleliaCommand extends FenleliaCommand {

    /**
     * Codes 1 to 5 reuse the classic variant's numbers with other meanings: for example, 1 is
     * ATTACK here but TAKE there. The fill-hands code comes from FenleliaCommand.
     */
    private static final int COMMAND_ATTACK = 1;
    private static final int COMMAND_DEFEND = 2;
    private static final int COMMAND_FINISH_THROWING = 3;
    private static final int COMMAND_PASS = 4;
    private static final int COMMAND_TAKE = 5;

    public ThrowInFenleliaCommand(int command, Player executor, Card card) {
        super(command, executor, card);
    }

    public boolean isDefence() {
        return command == COMMAND_DEFEND;
    }

    public boolean isFinishThrowIn() {
        return command == COMMAND_FINISH_THROWING;
    }

    public boolean isPass() {
        return command == COMMAND_PASS;
    }

    public boolean isAttack() {
        return command == COMMAND_ATTACK;
    }

    public boolean isTake() {
        return command == COMMAND_TAKE;
    }

    /**
     * This is the only factory that fills the executor. The others leave it null, and only
     * fromTransport sets it for received commands.
     */
    public static ThrowInFenleliaCommand createFillHands(Player lastAttacker) {
        return new ThrowInFenleliaCommand(COMMAND_FILL_HANDS, lastAttacker, null);
    }

    public static ThrowInFenleliaCommand createAttack(Card card) {
        return new ThrowInFenleliaCommand(COMMAND_ATTACK, null, card);
    }

    public static ThrowInFenleliaCommand createDefend(Card card) {
        return new ThrowInFenleliaCommand(COMMAND_DEFEND, null, card);
    }

    public static ThrowInFenleliaCommand createFinishThrowing() {
        return new ThrowInFenleliaCommand(COMMAND_FINISH_THROWING, null, null);
    }

    public static ThrowInFenleliaCommand createPass() {
        return new ThrowInFenleliaCommand(COMMAND_PASS, null, null);
    }

    public static ThrowInFenleliaCommand createTake() {
        return new ThrowInFenleliaCommand(COMMAND_TAKE, null, null);
    }

    @Override
    public String toString() {
        String text;
        switch (command) {
            case COMMAND_ATTACK:
                // Card-carrying codes print the card in parentheses, while codes not listed here,
                // including fill-hands, use the base text.
                text = "ATTACK(" + card + ")";
                break;
            case COMMAND_DEFEND:
                text = "DEFEND(" + card + ")";
                break;
            case COMMAND_FINISH_THROWING:
                text = "FINISH_THROW_IN()";
                break;
            case COMMAND_PASS:
                text = "PASS";
                break;
            case COMMAND_TAKE:
                text = "TAKE";
                break;
            default:
                text = super.toString();
        }
        return text;
    }

    /**
     * Declared to return FenleliaCommand, so callers must cast to reach isAttack and the other
     * checks.
     */
    public static FenleliaCommand fromTransport(int command, Player currPlayer, Card card) {
        return new ThrowInFenleliaCommand(command, currPlayer, card);
    }
}
