/*
 * Runs the throw-in variant, where a take does not end the round at once and the attacker may keep
 * adding cards first. mThrowingIn carries that phase across calls. A received take sets it.
 * createCommand, nextPlayer and handleOurTurn read it to turn a pass into finish-throwing and keep
 * the turn with the attacker. A received finish-throwing clears it once the table has gone to the
 * player after the one who finished.
 */
package com.elterel.fenlelia.screens.multiplayer.throwin;

import com.elterel.fenlelia.screens.multiplayer.BaseFenleliaController;
import com.elterel.fenlelia.screens.multiplayer.FenleliaGame;
import com.elterel.fenlelia.screens.multiplayer.LayoutHelper;
import com.elterel.fenlelia.screens.multiplayer.UserAction;
import com.elterel.fenlelia.screens.multiplayer.UserInteractionListener;
import com.elterel.multiplayer.api.Player;

import fenlelia.cards.Card;

public class MpThrowInController extends BaseFenleliaController<ThrowInFenleliaCommand> {

    /**
     * Set when a take arrives and cleared on finish-throwing. While it is set, a pass becomes
     * finish-throwing and the turn stays with lastAttacker.
     */
    private boolean mThrowingIn;

    public MpThrowInController(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    protected ThrowInFenleliaCommand createCommand(UserAction action, Card card, Player lastAttacker) {
        ThrowInFenleliaCommand cmd;
        switch (action) {
            case MOVE:
                // A move counts as an attack when we attacked last, otherwise as a defence.
                cmd = mMyPlayer.equals(lastAttacker) ? ThrowInFenleliaCommand.createAttack(card)
                        : ThrowInFenleliaCommand.createDefend(card);
                break;
            case PASS:
                // While throwing in, a pass does not clear the table; it goes out as
                // finish-throwing, which hands the cards over instead.
                cmd = mThrowingIn ? ThrowInFenleliaCommand.createFinishThrowing() :
                        ThrowInFenleliaCommand.createPass();
                break;
            case REFLECT:
                // Reflect has no command code in this variant, so the action is rejected before
                // anything is built or sent.
                throw new UnsupportedOperationException("Reflection is not supported");
            case TAKE:
                cmd = ThrowInFenleliaCommand.createTake();
                break;
            default:
                throw new IllegalArgumentException("Unsupported command " + action);
        }
        return cmd;
    }

    /**
     * Example during throw-in: a MOVE with lastAttacker equal to us returns us, so we keep adding
     * cards until we pass.
     */
    @Override
    protected Player nextPlayer(UserAction action, Card card, Player lastAttacker) {
        // A take, and a move or pass during throw-in, keep the turn with lastAttacker. Everything else
        // hands it to mOpponent.
        return action == UserAction.TAKE ||
                (action == UserAction.PASS && mThrowingIn) ||
                (action == UserAction.MOVE && mThrowingIn) ? lastAttacker : mOpponent;
    }

    @Override
    protected void handleCommand(FenleliaGame game, ThrowInFenleliaCommand command, Player currPlayer, LayoutHelper layoutHelper) {
        if (command.isAttack() || command.isDefence()) {
            game.putCardOnTable(command.getCard(), currPlayer);
            layoutHelper.showTurn(!currPlayer.equals(mMyPlayer), command.getCard(), mAnimationListener);
        } else if (command.isFinishThrowIn()) {
            // currPlayer is the one who finished throwing in, so the cards go to the player after
            // them. The animation flag is currPlayer.equals(mMyPlayer), the reverse of the other
            // calls, and is true when we were the one who finished.
            game.take(mPlayers.getNextOf(currPlayer));
            layoutHelper.showTake(currPlayer.equals(mMyPlayer), mAnimationListener);
            mThrowingIn = false;
        } else if (command.isPass()) {
            game.clearTable();
            layoutHelper.clearTable(mAnimationListener);
        } else if (command.isTake()) {
            // A take moves no cards yet: the table stays in place so more can be thrown in, and
            // game.take runs only on finish-throwing.
            layoutHelper.updateAttackHistory(!currPlayer.equals(mMyPlayer), Card.TAKE);
            // The flag is set before the listener is called, so any turn handling the listener
            // starts already sees throw-in mode. The listener is called directly because no
            // animation was started here.
            mThrowingIn = true;
            mAnimationListener.handleAnimationFinished();
        }
    }

    @Override
    protected void handleOurTurn(FenleliaGame game, Player lastAttacker, LayoutHelper layoutHelper, UserInteractionListener userInteractionListener) {
        if (mThrowingIn) {
            // When the opponent cannot receive more cards, the throw-in ends by itself. This PASS
            // is sent as finish-throwing because mThrowingIn is set.
            if (!game.canAttackMore(mOpponent)) {
                userInteractionListener.handleUserTriggered(UserAction.PASS, null);
            } else {
                layoutHelper.showAttackControls(game.getTable().getLast(),
                        game.getValidCardsToAttack(mMyPlayer),
                        game.getTable().isEmpty());
                layoutHelper.showThrowInHint();
            }
        } else {
            if (game.getTable().isEmpty() || mMyPlayer.equals(lastAttacker)) {
                if (game.getTable().isEmpty()) {
                    layoutHelper.registerAttacker(false);
                    layoutHelper.showAttackControls(null,
                            game.getValidCardsToAttack(mMyPlayer),
                            game.getTable().isEmpty());
                } else if (!game.canAttackMore(mOpponent)) {
                    // The same automatic pass outside throw-in goes out as a plain pass, because
                    // mThrowingIn is false, and clears the table.
                    userInteractionListener.handleUserTriggered(UserAction.PASS, null);
                } else {
                    layoutHelper.showAttackControls(game.getTable().getLast(),
                            game.getValidCardsToAttack(mMyPlayer),
                            game.getTable().isEmpty());
                }
            } else {
                layoutHelper.showDefendControls(game.getTable().getLast(),
                        game.getValidCardsToDefend(game.getTable().getLast(), mMyPlayer));
            }
        }
    }

    @Override
    protected ThrowInFenleliaCommand createFillHandsCommand(Player startWith) {
        return ThrowInFenleliaCommand.createFillHands(startWith);
    }
}
