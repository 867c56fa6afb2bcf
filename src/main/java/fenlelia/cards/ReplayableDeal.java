/*
 * Adds whose turn comes first to a deal, written after the fixed deal fields and read back under
 * its own name.
 */
package fenlelia.cards;

import fenlelia.serialization.GameReader;
import fenlelia.serialization.GameWriter;

import java.io.IOException;

public class ReplayableDeal extends Deal {
    public boolean firstPlayerTurn;

    private static final String FIRST_PLAYER_TURN = "FirstPlayerTurn";

    @Override
    protected void serializeExt(GameWriter writer) throws IOException {
        writer
                .name(FIRST_PLAYER_TURN)
                .value(firstPlayerTurn);
    }

    @Override
    public boolean deserializeExt(GameReader reader, String name) throws IOException {
        // Returning true tells Deal.deserialize the value was consumed, so it is not skipped.
        if (name.equals(FIRST_PLAYER_TURN)) {
            firstPlayerTurn = reader.nextBoolean();
        } else {
            return false;
        }
        return true;
    }
}
