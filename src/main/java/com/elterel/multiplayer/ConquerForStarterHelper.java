/*
 * Decides which player in a room creates the shared game by a random roll. start records this
 * player's roll of 0 to 99 and broadcasts it, handleCommand stores each peer's roll, and
 * updateRoom checks again after room changes. Once every connected player has a roll, a tie on the
 * top value clears all rolls and rolls again. Otherwise the top roller runs startAsCreator and
 * each other player runs startAsRegular.
 */
package com.elterel.multiplayer;

import com.elterel.multiplayer.api.Player;
import com.elterel.multiplayer.api.RoomPlayers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ConquerForStarterHelper {

    /**
     * Holds one roll per player id; a later roll from the same player replaces the earlier one.
     */
    private final HashMap<String, Integer> mDices = new HashMap<>();
    private final RoomPlayers mRoom;

    public ConquerForStarterHelper(RoomPlayers room) {
        mRoom = room;
    }

    public void updateRoom() {
        checkAllDicesReceived();
    }

    public void start() {
        int myDiceValue = (int) (Math.random() * 100);
        mDices.put(mRoom.getMyPlayer().id, myDiceValue);
        broadcastConquerForStarter(myDiceValue);
    }

    protected abstract void broadcastConquerForStarter(int value);


    protected abstract void startAsCreator();

    protected abstract void startAsRegular();


    public void handleCommand(int dice, String player) {
        mDices.put(player, dice);
        checkAllDicesReceived();
    }

    private void checkAllDicesReceived() {
        // Example: rolls of 73 for this player and 41 for the peer give 73 with no tie, so this
        // player creates the game. Rolls of 50 and 50 tie and start a new roll.
        if (isAllDicesReceived()) {
            int biggest = findBiggest(mDices.values());
            if (hasDuplicates(mDices.values(), biggest)) {
                mDices.clear();
                start();
            } else if (mRoom.getMyPlayer().id.equals(findPlayer(mDices, biggest))) {
                startAsCreator();
            } else {
                startAsRegular();
            }
        }
    }

    /**
     * Called only after the tie check, so the top value belongs to a single player.
     */
    private String findPlayer(HashMap<String, Integer> dices, int number) {
        for (Map.Entry<String, Integer> e : dices.entrySet()) {
            if (e.getValue() == number) {
                return e.getKey();
            }
        }
        return null;
    }

    private boolean hasDuplicates(Collection<Integer> collection, int number) {
        boolean once = false;
        for (int a : collection) {
            if (a == number) {
                if (once) {
                    return true;
                }
                once = true;
            }
        }
        return false;
    }

    private int findBiggest(Collection<Integer> collection) {
        int result = 0;
        for (int a : collection) {
            if (result < a) {
                result = a;
            }
        }
        return result;
    }

    /**
     * Disconnected players are skipped, so a player who drops out cannot stall the decision.
     */
    private boolean isAllDicesReceived() {
        for (Player player : mRoom.listFrom(mRoom.getMyPlayer())) {
            if (player.connected && !mDices.containsKey(player.id)) {
                return false;
            }
        }
        return true;
    }

}
