package com.elterel.fenlelia.screens.multiplayer;

import com.elterel.multiplayer.api.GameController;
import com.elterel.multiplayer.api.Player;
import com.elterel.multiplayer.api.RoomPlayers;
import com.elterel.multiplayer.api.TurnCompletedListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs the delegate's turn callbacks one at a time. Each queued callback starts only after the
 * previous one reports its animation finished, and the head of the queue is the callback now in
 * progress. A player's leave is the exception: it does not wait behind this player's turns.
 */
public class AnimationsControllerProxy<Game, Command> 
                                    implements GameController<Game, Command>, GameAnimationListener {

    private final GameController<Game, Command> mDelegate;
    
    private final LinkedList<Runnable> executions = new LinkedList<Runnable>();

    /**
     * This player's turn, which may wait for the player's input; a leave drops it.
     */
    private interface OurTurn extends Runnable {
    }
    
    public AnimationsControllerProxy(GameController<Game, Command> delegate) {
        mDelegate = delegate;
    }
    
    @Override
    public void handleAnimationFinished() {
        // The head is the entry whose animation just ended. A call with an empty queue comes from a
        // turn that a leave dropped, and is ignored.
        if (executions.isEmpty()) {
            return;
        }
        executions.removeFirst();
        if(!executions.isEmpty()) {
            executions.getFirst().run();
        }
    }
    
    private void queue(Runnable r) {
        // A callback runs at once only when nothing is in progress. Otherwise it waits until
        // handleAnimationFinished reaches it.
        boolean run = executions.isEmpty();
        executions.addLast(r);
        if(run) {
            r.run();
        }
    }
    
    @Override
    public Game createGame() {
        // Creation and serialization pass straight through and are never queued.
        return mDelegate.createGame();
    }

    @Override
    public Player initGame(final Game game, final RoomPlayers players) {
        // This entry holds back every later callback until the deal animation reports finished.
        queue(new Runnable() {
            @Override
            public void run() {
                // placeholder entry, removed when the initial deal animation finishes
            }
        });
        return mDelegate.initGame(game, players);
    }

    @Override
    public void handleOurTurn(final Game game,
            final TurnCompletedListener<Game, Command> turnCompletedListener) {
        Runnable r = new OurTurn() {
            @Override
            public void run() {
                mDelegate.handleOurTurn(game, turnCompletedListener);
            }
        };
        queue(r);
    }

    @Override
    public void handleWaitingOthersTurn(final Game game, final Player player) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mDelegate.handleWaitingOthersTurn(game, player);
            }
        };
        queue(r);
    }

    @Override
    public void handleCommand(final Game game, final Command command, final Player player) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mDelegate.handleCommand(game, command, player);
            }
        };
        queue(r);
    }

    @Override
    public void handleGameCompleted(final Game game) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mDelegate.handleGameCompleted(game);
            }
        };
        queue(r);
    }

    @Override
    public void handlePlayerLeavedGame(final Game game, final Player player, final RoomPlayers players) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mDelegate.handlePlayerLeavedGame(game, player, players);
            }
        };
        // A turn of this player's may wait for input and would hold the leave back until the
        // player moves, so every such turn is dropped. The one in progress gives its place at the
        // head to the leave, which then runs at once.
        boolean turnInProgress = !executions.isEmpty() && executions.getFirst() instanceof OurTurn;
        for (Iterator<Runnable> i = executions.iterator(); i.hasNext(); ) {
            if (i.next() instanceof OurTurn) {
                i.remove();
            }
        }
        if (turnInProgress) {
            executions.addFirst(r);
            r.run();
        } else {
            queue(r);
        }
    }

    @Override
    public Game readGame(ObjectInputStream input) throws IOException, ClassNotFoundException {
        return mDelegate.readGame(input);
    }

    @Override
    public void writeGame(Game game, ObjectOutputStream output) throws IOException {
        mDelegate.writeGame(game, output);
    }

    @Override
    public Command readCommand(ObjectInputStream inputStream) throws IOException,
            ClassNotFoundException {
        return mDelegate.readCommand(inputStream);
    }

    @Override
    public void writeCommand(Command command, ObjectOutputStream outputStream) throws IOException {
        mDelegate.writeCommand(command, outputStream);
    }

}
