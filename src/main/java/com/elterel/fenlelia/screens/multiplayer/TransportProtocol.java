/*
 * Encodes games and player commands as byte records for the multiplayer transport and decodes them
 * back. Each record starts with a type byte and a version byte; readers reject unexpected pairs
 * with ProtocolError, an unchecked exception that writeCommand also throws for unsupported command
 * classes. Fields follow in a fixed order shared by each write/read pair: cards as two bytes, card
 * lists as an int count plus cards, players as a length-prefixed UTF-8 id. Players are resolved
 * through the RoomPlayers given to setPlayers, which must be set before reading a command with a
 * named executor.
 */
package com.elterel.fenlelia.screens.multiplayer;

import android.text.TextUtils;

import com.elterel.fenlelia.screens.multiplayer.classic.ClassicFenleliaCommand;
import com.elterel.fenlelia.screens.multiplayer.throwin.ThrowInFenleliaCommand;
import com.elterel.multiplayer.api.Player;
import com.elterel.multiplayer.api.RoomPlayers;

import fenlelia.cards.Card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedList;

public class TransportProtocol {
	
	public static final byte GAME_VERSION = 1;
	public static final byte COMMAND_CLASSIC_VERSION = 1;
	public static final byte COMMAND_THROWIN_VERSION = 1;
	private static final byte TYPE_COMMAND_CLASSIC = 2;
	private static final byte TYPE_COMMAND_THROWIN = 3 ;
	private static final byte TYPE_GAME = 1 ;
	private static final Charset STR_CHARSET = Charset.forName("UTF-8");
	private static final int STR_CHUNK = 1024;
	private RoomPlayers mPlayers;

	public void setPlayers(RoomPlayers roomPlayers) {
		mPlayers = roomPlayers;
	}

	/**
	 * The type is checked before the version, so a command record reports "Not a game" whatever
	 * its version. The deck precedes the trump card, matching writeGame.
	 */
	public FenleliaGame readGame(ObjectInputStream input) throws IOException, ProtocolError {
		int type = input.readByte();
		int version = input.readByte();
		if(type!=TYPE_GAME) throw new ProtocolError("Not a game");
		if(version!=GAME_VERSION)throw new ProtocolError("Wrong game version "+version);
		FenleliaGame game = new FenleliaGame();
		game.deck = readCardList(input);
		game.trumpCard = readCard(input);
		return game;
	}
	
	public void writeGame(FenleliaGame game, ObjectOutputStream output) throws IOException {
		output.writeByte(TYPE_GAME);
		output.writeByte(GAME_VERSION);
		writeCardList(output, game.deck);
		writeCard(output, game.trumpCard);
	}

	public void writeCommand(FenleliaCommand command, ObjectOutputStream output) throws IOException {
		// Classic is tested before throw-in; both layouts match except for the type byte, which
		// readCommand uses to pick the fromTransport factory.
		if(command instanceof ClassicFenleliaCommand) {
			writeClassicCommand(output, command);
		} else if(command instanceof ThrowInFenleliaCommand) {
			writeThrowinCommand(output, command);
		} else {
			throw new ProtocolError("Unknown command "+command.getClass().getSimpleName()+" "+command);
		}
	}
	
	private void writeThrowinCommand(ObjectOutputStream output, FenleliaCommand command) throws IOException {
		output.writeByte(TYPE_COMMAND_THROWIN);
		output.writeByte(COMMAND_THROWIN_VERSION);
		output.writeInt(command.command);
		writePlayer(output, command.executor);
		writeCard(output, command.card);
	}

	private void writeClassicCommand(ObjectOutputStream output,
			FenleliaCommand command) throws IOException {
		output.writeByte(TYPE_COMMAND_CLASSIC);
		output.writeByte(COMMAND_CLASSIC_VERSION);
		output.writeInt(command.command);
		writePlayer(output, command.executor);
		writeCard(output, command.card);
	
	}

	public FenleliaCommand readCommand(ObjectInputStream input) throws IOException, ProtocolError {
		FenleliaCommand command;
		// The version byte is read for every record but checked only by the type-specific reader.
		int type = input.readByte();
		int version = input.readByte();
		if(type == TYPE_COMMAND_CLASSIC) {
			command = readClassicCommand(input,version);
		} else if(type == TYPE_COMMAND_THROWIN) {
			command = readThrowInCommand(input,version);
		} else {
			throw new ProtocolError("Unknown command type "+type);
		}
		return command;
	}
	
	private FenleliaCommand readThrowInCommand(ObjectInputStream input, int version) throws IOException {
		if(version!=COMMAND_THROWIN_VERSION) throw new ProtocolError("Bad version of ThrowInCommand "+version);
		return ThrowInFenleliaCommand.fromTransport(input.readInt(), readPlayer(input), readCard(input));
	}

	private FenleliaCommand readClassicCommand(ObjectInputStream input, int version) throws IOException {
		if(version!=COMMAND_CLASSIC_VERSION) throw new ProtocolError("Bad version of ClassicCommand "+version);
		return ClassicFenleliaCommand.fromTransport(input.readInt(), readPlayer(input), readCard(input));
	}

	// 0x7f/0x7f marks a missing card
	private Card readCard(ObjectInputStream input) throws IOException {
		// Rank is stored minus 4 and restored by adding 4, so a card of rank 6 travels as 2; suit
		// is sent unchanged.
		int rank = input.readByte();
		int suit = input.readByte();
		return (rank==0x7f && suit==0x7f) ? 
				null :
				Card.get(rank+4,suit);
	}
	
	private void writeCard(ObjectOutputStream out, Card card) throws IOException {
		if(card==null) {
			out.writeByte(0x7f);
			out.writeByte(0x7f);
		} else {
			out.writeByte(card.rank-4);
			out.writeByte(card.suit);
		}
	}

	private Player readPlayer(ObjectInputStream input) throws IOException {
		String id = readString(input);
		// An empty id decodes to null, mirroring writePlayer; other ids are looked up in mPlayers.
		return TextUtils.isEmpty(id) ? null : mPlayers.getPlayer(id);
	}
	
	private void writePlayer(ObjectOutputStream out, Player player) throws IOException {
		if(player==null) {
			writeString(out, "");
		} else {
			writeString(out, player.id);
		}
	}
	
	private void writeString(ObjectOutputStream out, String str) throws IOException {
		byte[] bytes = str.getBytes(STR_CHARSET);
		out.writeInt(bytes.length);
		out.write(bytes);
	}
	
	private String readString(ObjectInputStream input) throws IOException {
		int len = input.readInt();
		if(len<0) throw new ProtocolError("Bad string length "+len);
		// The buffer is capped at STR_CHUNK rather than sized to len, so a large claimed length
		// only costs memory as bytes arrive: len 2500 reads 1024, 1024, then 452. readFully throws
		// if the stream ends early, and a zero length skips the loop and returns an empty string.
		byte[] chunk = new byte[Math.min(len, STR_CHUNK)];
		ByteArrayOutputStream buff = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while(remaining>0) {
			int n = Math.min(remaining, chunk.length);
			input.readFully(chunk, 0, n);
			buff.write(chunk, 0, n);
			remaining -= n;
		}
		return new String(buff.toByteArray(),STR_CHARSET);
	}

	private void writeCardList(ObjectOutputStream out, LinkedList<Card> deck) throws IOException {
		out.writeInt(deck.size());
		for(Card c : deck) {
			writeCard(out, c);
		}
	}

	private LinkedList<Card> readCardList(ObjectInputStream in) throws IOException {
		LinkedList<Card> result = new LinkedList<Card>();
		// A zero or negative count yields an empty list; entries are null where the sender wrote
		// the missing-card marker.
		int len  = in.readInt();
		for(int i = 0; i < len; i++) {
			result.add(readCard(in));
		}
		return result;
	}

	/**
	 * Unchecked, so it passes through methods that declare only IOException, such as the private
	 * readers.
	 */
	public static class ProtocolError extends RuntimeException {
		private static final long serialVersionUID = -3428534484693427906L;

		public ProtocolError(String msg) {
			super(msg);
		}
	}

}
