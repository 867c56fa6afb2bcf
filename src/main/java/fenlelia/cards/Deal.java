/*
 * Holds the cards dealt to each player in one round and saves or loads them. Sizes are written
 * before the arrays because loading allocates each array from a size read earlier. Subclasses add
 * fields through serializeExt, which writes after the fixed fields, and deserializeExt, which
 * receives each name the base reader does not know.
 */
package fenlelia.cards;

import fenlelia.serialization.GameReader;
import fenlelia.serialization.GameWriter;
import fenlelia.serialization.Serializable;

import java.io.IOException;

public class Deal implements Serializable {
    /**
     * toString and serialize read the length of both arrays, so both must be set first.
     */
    public Card[] firstPlayerDeal;
    public Card[] secondPlayerDeal;

    private static final String FIRST_DEAL = "FirstPlayerDeal";
    private static final String FIRST_SIZE = "FirstPlayerDealSize";
    private static final String SECOND_DEAL = "SecondPlayerDeal";
    private static final String SECOND_SIZE = "SecondPlayerDealSize";

    // Following method is only for debugging and game setup
    @Override
    public String toString() {
        // Each non-empty deal gets a heading and one line per card; an empty deal adds nothing.
        String output = "";
        if (firstPlayerDeal.length != 0) {
            output += "Dealing to first player:\n";
            for (Card card : firstPlayerDeal)
                output = output + card.describe() + "\n";
        }
        if (secondPlayerDeal.length != 0) {
            output += "\nDealing to second player:\n";
            for (Card card : secondPlayerDeal)
                output = output + card.describe() + "\n";
        }
        return output;
    }

    @Override
    public void serialize(GameWriter writer) throws IOException {
        writer.beginObject();
        // START FIRST DEAL SERIALIZER
        // write the size of the first player's deal
        writer.name(FIRST_SIZE);
        writer.value(firstPlayerDeal.length);
        // write the size of the second player's deal
        writer.name(SECOND_SIZE);
        writer.value(secondPlayerDeal.length);

        // write the first player's deal
        writer.name(FIRST_DEAL);
        writer.beginArray();
        for (Card card : firstPlayerDeal)
            writer.value(card);
        writer.endArray();
        // write the second player's deal
        writer.name(SECOND_DEAL);
        writer.beginArray();
        for (Card card : secondPlayerDeal)
            writer.value(card);
        writer.endArray();
        // END FIRST DEAL SERIALIZER

        // extendable serializer
        serializeExt(writer);

        writer.endObject();
    }

    protected void serializeExt(GameWriter writer) throws IOException {
        // allow this to be overridden
    }

    @Override
    public void deserialize(GameReader reader) throws IOException {
        int firstSize = 0, secondSize = 0;
        // read the object
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // Each deal array is allocated with the size read so far, 0 if its size has not come
            // yet, and exactly that many cards are read from it.
            if (name.equals(FIRST_SIZE)) {
                firstSize = reader.nextInt();
            } else if (name.equals(SECOND_SIZE)) {
                secondSize = reader.nextInt();
            } else if (name.equals(FIRST_DEAL)) {
                firstPlayerDeal = new Card[firstSize];
                reader.beginArray();
                for (int i = 0; i < firstSize; i++)
                    firstPlayerDeal[i] = reader.nextCard();
                reader.endArray();
            } else if (name.equals(SECOND_DEAL)) {
                secondPlayerDeal = new Card[secondSize];
                reader.beginArray();
                for (int i = 0; i < secondSize; i++)
                    secondPlayerDeal[i] = reader.nextCard();
                reader.endArray();
            } else if (!deserializeExt(reader, name)) {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    /**
     * Returns true when it consumed the value for this name; the base class claims none.
     */
    public boolean deserializeExt(GameReader reader, String name) throws IOException {
        // allow this to be overridden
        return false;
    }

}
