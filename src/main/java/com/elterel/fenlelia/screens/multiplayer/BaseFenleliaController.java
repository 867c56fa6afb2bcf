/*
 * Connects the multiplayer callbacks to a FenleliaGame and the screen's LayoutHelper. Every
 * callback ends with mAnimationListener.handleAnimationFinished: it is called at once, after the
 * user acts, or when a LayoutHelper animation that was given the listener ends. A listener that
 * runs callbacks one at a time can therefore start the next one. Subclasses decide which commands
 * are made, who plays next, and how a turn or a command is shown. mLastAttacker carries who opened
 * the current round from command handling into turn handling. setGameAnimationListener must be
 * called before any callback that signals completion.
 */
package com.elterel.fenlelia.screens.multiplayer;

import android.os.Handler;
import android.os.Looper;

import com.elterel.multiplayer.api.GameController;
import com.elterel.multiplayer.api.Player;
import com.elterel.multiplayer.api.RoomPlayers;
import com.elterel.multiplayer.api.TurnCompletedListener;

import fenlelia.cards.Card;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseFenleliaController<Command extends FenleliaCommand> implements
        GameController<FenleliaGame, Command> {

    protected static final String TAG = "FenleliaController";
    protected static final boolean LOG = false;

    /**
     * Serializes games and commands. It is given the room's players in initGame and again when a
     * player leaves.
     */
    private final TransportProtocol mTransport = new TransportProtocol();
    protected GameAnimationListener mAnimationListener;
    /**
     * Bound to the main looper, so the opponent's deal starts in a later main-thread message
     * rather than inside the finish callback of the first deal.
     */
    private final Handler mHandler;
    private final LayoutHelper mLayoutHelper;

    protected RoomPlayers mPlayers;
    protected Player mOpponent;
    protected Player mMyPlayer;

    /**
     * The player who put the first card of the current round on the table. It is set when a
     * command or our turn finds an empty table.
     */
    private Player mLastAttacker;
    /**
     * Set once a player leaves. From then on, waits end at once and the end screen shows victory.
     */
    private boolean mWinnerBecauseOpponentLeft;

	public BaseFenleliaController(LayoutHelper layoutHelper) {
        mLayoutHelper = layoutHelper;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public FenleliaGame createGame() {
        return new FenleliaGame();
    }

    @Override
    public Player initGame(final FenleliaGame game, RoomPlayers players) {
        mPlayers = players;
        mMyPlayer = players.getMyPlayer();
        // The opponent is the player after ours in room order. Only this player's hand is dealt on
        // screen at the start.
        mOpponent = players.getNextOfMy();
        mTransport.setPlayers(players);

        // The layout gets the deck before init deals six cards per player from its front.
        mLayoutHelper.setDeck(game);

        game.init(players);
        mLayoutHelper.handleGameStarted();
        // Our hand is dealt first, and its finish callback posts the opponent's deal. Only that
        // second deal gets mAnimationListener, so completion is signalled once, after both deals
        // end.
        mLayoutHelper.dealCards(false, game.getHand(mMyPlayer), new GameAnimationListener() {
            @Override
            public void handleAnimationFinished() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutHelper.dealCards(true, game.getHand(mOpponent), mAnimationListener);
                    }
                });
            }
        });

        // getFirstTurn starts from the creator, so the creator keeps the first turn when the hands
        // tie.
        return game.getFirstTurn(players.getCreator());
    }

    @Override
    public void handleOurTurn(FenleliaGame game,
            TurnCompletedListener<FenleliaGame, Command> turnCompletedListener) {
        mLayoutHelper.hideAllControls();
        // With the game over, the turn only reports completion. With an empty table and a hand
        // that can be filled, it sends a fill-hands command that names us as next player, so the
        // turn comes back to us after the deal. Otherwise it waits for the user, and
        // UserInteractionListenerImpl signals completion.
        if (game.isGameOver()) {
            turnCompletedListener.handleGameCompleted();
            mAnimationListener.handleAnimationFinished();
        } else if (game.getTable().isEmpty() && game.canFillHands()) {
            turnCompletedListener.handleTurnCompleted(game, createFillHandsCommand(mLastAttacker),
                    mPlayers.getMyPlayer());
            mAnimationListener.handleAnimationFinished();
        } else {
            UserInteractionListenerImpl listener = new UserInteractionListenerImpl(game,
                    turnCompletedListener);
            mLayoutHelper.setUserInteractionListener(listener);
            // An empty table here means we open the round, so we become the attacker passed to the
            // subclass.
            if (game.getTable().isEmpty())
                mLastAttacker = mMyPlayer;
            handleOurTurn(game, mLastAttacker, mLayoutHelper, listener);
        }
    }

    @Override
    public void handleWaitingOthersTurn(FenleliaGame game, final Player player) {
        mLayoutHelper.hideAllControls();
        // Once the opponent has left nobody else moves, so the wait finishes at once.
        if (mWinnerBecauseOpponentLeft) {
            mAnimationListener.handleAnimationFinished();
        } else {
            mLayoutHelper.showWaitingOthersTurn(mAnimationListener);
        }
    }

    @Override
    public void handleCommand(final FenleliaGame game, final Command command, final Player player) {
        mLayoutHelper.hideAllControls();
        // The sender of the first card on an empty table opens the round. The layout is told only
        // when that sender is not us.
        if (game.getTable().isEmpty()) {
            mLastAttacker = player;
            if (!player.equals(mMyPlayer)) {
                mLayoutHelper.registerAttacker(true);
            }
        }
        if (command.isFillHands()) {
            // fillHands returns the newly dealt cards per player, in order from the executor. The
            // chained listener animates them one player after another.
            final LinkedHashMap<Player, List<Card>> justDealed = game.fillHands(
                    command.getExecutor(mPlayers), mPlayers);
            new DealCardsAnimationListener(justDealed).handleAnimationFinished();
        } else {
            handleCommand(game, command, player, mLayoutHelper);
        }
    }

    @Override
    public void handleGameCompleted(FenleliaGame game) {
        mLayoutHelper.hideAllControls();
        // Opponent left, or no players known: victory. Both hands empty: draw. Only our hand
        // empty: victory. Otherwise: loss. isWinner means the player's hand is empty.
        if(mWinnerBecauseOpponentLeft) {
            mLayoutHelper.showVictory(EndGameStatus.VICTORY, mAnimationListener);
        } else if (mPlayers == null) {
            mLayoutHelper.showVictory(EndGameStatus.VICTORY, mAnimationListener);
        } else if(game.isWinner(mMyPlayer)) {
            if (game.isWinner(mOpponent)) {
                mLayoutHelper.showVictory(EndGameStatus.DRAW, mAnimationListener);
            } else {
                mLayoutHelper.showVictory(EndGameStatus.VICTORY, mAnimationListener);
            }
        } else {
            mLayoutHelper.showVictory(EndGameStatus.LOSS, mAnimationListener);
        }
    }

    protected abstract Command createFillHandsCommand(Player lastAttacker);

    protected abstract Command createCommand(UserAction action, Card card, Player lastAttacker);

    protected abstract void handleCommand(FenleliaGame game, Command command, Player player,
            LayoutHelper layoutHelper);

    protected abstract void handleOurTurn(FenleliaGame game, Player lastAttacker,
            LayoutHelper layoutHelper, UserInteractionListener listener);

    protected abstract Player nextPlayer(UserAction action, Card card, Player lastAttacker);

    /**
     * Deals to one player at a time in the map's insertion order, passing itself as the callback
     * so each finished deal starts the next. When the players run out it signals
     * mAnimationListener. For {B:[c1], A:[c2,c3]} it deals to B, then A, then finishes; an empty
     * map finishes at once.
     */
    private final class DealCardsAnimationListener implements GameAnimationListener {
        private final LinkedHashMap<Player, List<Card>> justDealed;
        private final Iterator<Player> iterator;

        private DealCardsAnimationListener(LinkedHashMap<Player, List<Card>> justDealed) {
            this.justDealed = justDealed;
            iterator = justDealed.keySet().iterator();
        }

        @Override
        public void handleAnimationFinished() {
            if (!iterator.hasNext()) {
                mAnimationListener.handleAnimationFinished();
            } else {
                Player p = iterator.next();
                List<Card> cards = justDealed.get(p);
                // The first argument is true for every player but ours.
                mLayoutHelper.dealCards(!p.equals(mMyPlayer),
                        cards.toArray(new Card[cards.size()]), this);
            }
        }
    }

    /**
     * Takes the user's move during our turn and turns it into a command.
     */
    private final class UserInteractionListenerImpl implements UserInteractionListener {
        private final FenleliaGame game;
        private final TurnCompletedListener<FenleliaGame, Command> turnCompletedListener;

        private UserInteractionListenerImpl(FenleliaGame game,
                TurnCompletedListener<FenleliaGame, Command> turnCompletedListener) {
            this.game = game;
            this.turnCompletedListener = turnCompletedListener;
        }

        @Override
        public void handleUserTriggered(UserAction action, Card card) {
            mLayoutHelper.setUserInteractionListener(null);
            mLayoutHelper.hideAllControls();
            // The command and the next player both come from the same mLastAttacker. The turn is
            // reported before completion is signalled.
            Command command = createCommand(action, card, mLastAttacker);
            Player nextPlayer = nextPlayer(action, card, mLastAttacker);

            turnCompletedListener.handleTurnCompleted(game, command, nextPlayer);
            mAnimationListener.handleAnimationFinished();
        }
    }

    @Override
    public Command readCommand(ObjectInputStream inputStream) throws IOException,
            ClassNotFoundException {
        // The cast to Command is not checked at runtime.
        return (Command) mTransport.readCommand(inputStream);
    }

    @Override
    public FenleliaGame readGame(ObjectInputStream input) throws IOException,
            ClassNotFoundException {
        return mTransport.readGame(input);
    }

    @Override
    public void writeGame(FenleliaGame game, ObjectOutputStream output) throws IOException {
        mTransport.writeGame(game, output);
    }

    @Override
    public void writeCommand(FenleliaCommand command, ObjectOutputStream outputStream)
            throws IOException {
        mTransport.writeCommand(command, outputStream);
    }

    @Override
    public void handlePlayerLeavedGame(FenleliaGame game, Player player, RoomPlayers players) {
        // Marks the game as won and refreshes the players used for serialization. It then finishes
        // at once so that later callbacks can run.
        mWinnerBecauseOpponentLeft = true;
        mPlayers = players;
        mTransport.setPlayers(players);
        mAnimationListener.handleAnimationFinished();
    }

    public void setGameAnimationListener(GameAnimationListener listener) {
        this.mAnimationListener = listener;
    }
}
