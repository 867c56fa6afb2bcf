/*
 * Contract through which a game plugs into the multiplayer layer. It creates and initialises game
 * state, applies commands sent by players, and is told whose turn it is, when the game ends and
 * when a player leaves. It also serialises single commands and the whole game state through object
 * streams.
 */
package com.elterel.multiplayer.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface GameController<Game, Command> {
	Game createGame();
	Player initGame(Game game, RoomPlayers roomPlayers);
	void handleCommand(Game game, Command command, Player sender);
	void handleOurTurn(Game game, TurnCompletedListener<Game, Command> turnCompletedListener);
	void handleWaitingOthersTurn(Game game, Player playerWaitingFor);
	void handleGameCompleted(Game game);
	void handlePlayerLeavedGame(Game game, Player leaver, RoomPlayers roomPlayers);
	void writeCommand(Command command, ObjectOutputStream dataOutputStream) throws IOException;
	Command readCommand(ObjectInputStream dataInputStream) throws IOException, ClassNotFoundException;
	void writeGame(Game game, ObjectOutputStream dataOutputStream) throws IOException;
	Game readGame(ObjectInputStream dataInputStream) throws IOException, ClassNotFoundException;
}
