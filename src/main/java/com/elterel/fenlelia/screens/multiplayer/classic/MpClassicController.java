/*
 * Maps the classic variant's user actions to ClassicFenleliaCommand, picks who moves next, shows
 * attack or defend controls on our turn, and applies received commands to the shared FenleliaGame
 * and the layout. Outgoing commands come from createCommand and nextPlayer, and incoming ones are
 * applied in handleCommand. In handleCommand each case updates the game model first and then
 * starts the matching animation with mAnimationListener.
 */
package com.elterel.fenlelia.screens.multiplayer.classic;

import com.elterel.fenlelia.screens.multiplayer.BaseFenleliaController;
import com.elterel.fenlelia.screens.multiplayer.FenleliaGame;
import com.elterel.fenlelia.screens.multiplayer.LayoutHelper;
import com.elterel.fenlelia.screens.multiplayer.UserAction;
import com.elterel.fenlelia.screens.multiplayer.UserInteractionListener;
import com.elterel.multiplayer.api.Player;

import fenlelia.cards.Card;

public class MpClassicController extends BaseFenleliaController<ClassicFenleliaCommand> {

    public MpClassicController(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    protected ClassicFenleliaCommand createCommand(UserAction action, Card card, Player lastAttacker) {
        ClassicFenleliaCommand cmd;
        // MOVE becomes a turn command that holds the card, and the lastAttacker argument is not
        // used. Any action outside these four throws IllegalArgumentException.
        switch (action) {
            case PASS:
                cmd = ClassicFenleliaCommand.doPass();
                break;
            case REFLECT:
                cmd = ClassicFenleliaCommand.doReflect(card);
                break;
            case TAKE:
                cmd = ClassicFenleliaCommand.doTake();
                break;
            case MOVE:
                cmd = ClassicFenleliaCommand.doTurn(card);
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + action);
        }
        return cmd;
    }

    @Override
    protected Player nextPlayer(UserAction action, Card card, Player lastAttacker) {
        // After a take the turn goes back to lastAttacker. Every other action hands it to mOpponent.
        return action == UserAction.TAKE ? lastAttacker : mOpponent;
    }

    @Override
    protected void handleOurTurn(FenleliaGame game, Player lastAttacker, LayoutHelper layoutHelper, UserInteractionListener userInteractionListener) {
        // We attack when the table is empty or we attacked last. Otherwise we must beat the
        // top card.
        if (game.getTable().isEmpty() || mMyPlayer.equals(lastAttacker)) {
            // Only an empty table registers a new attacker. For example, with one opponent card on
            // the table and lastAttacker equal to us, the controls get that card and false for the
            // empty flag.
            if (game.getTable().isEmpty()) {
                layoutHelper.registerAttacker(false);
            }
            layoutHelper.showAttackControls(game.getTable().isEmpty() ? null : game.getTable().getLast(),
                    game.getValidCardsToAttack(mMyPlayer),
                    game.getTable().isEmpty());
        } else {
            // Reached when the table is non-empty and the opponent attacked last, so only cards
            // valid against the top card are offered.
            layoutHelper.showDefendControls(game.getTable().getLast(),
                    game.getValidCardsToDefend(game.getTable().getLast(), mMyPlayer));
        }
    }

    @Override
    protected ClassicFenleliaCommand createFillHandsCommand(Player startWith) {
        return ClassicFenleliaCommand.createFillHands(startWith);
    }

    @Override
    protected void handleCommand(FenleliaGame game, ClassicFenleliaCommand command, Player currPlayer, LayoutHelper layoutHelper) {
        // The boolean passed to showTurn and showTake is true when currPlayer is not us, that is,
        // for moves made by the other side.
        if (command.isTurn()) {
            game.putCardOnTable(command.getCard(), currPlayer);
            layoutHelper.showTurn(!currPlayer.equals(mMyPlayer), command.getCard(), mAnimationListener);
        } else if (command.isTake()) {
            game.take(currPlayer);
            layoutHelper.showTake(!currPlayer.equals(mMyPlayer), mAnimationListener);
        } else if (command.isPass()) {
            // A pass empties the model's table before the layout animates the same clearing.
            game.clearTable();
            layoutHelper.clearTable(mAnimationListener);
        }
    }

}
