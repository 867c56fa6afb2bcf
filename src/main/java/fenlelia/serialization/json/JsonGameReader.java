/*
 * Reads saved game state by passing each GameReader call to a Gson JsonReader. Booleans, enums and
 * cards come back from integers, matching the writer's codes: one means true, minus one means
 * null, and any other number indexes the enum's value array or the card save table.
 */
package fenlelia.serialization.json;

import com.google.gson.stream.JsonReader;

import fenlelia.cards.Card;
import fenlelia.serialization.GameReader;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Json implementation of game state reader.
 */
public class JsonGameReader extends JsonBase implements GameReader {
    /**
     * Message checked in hasNext to recognise input with no content at all; any other end-of-input
     * error is rethrown.
     */
    private static final String EOF_EXCEPTION_MESSAGE = "End of input at line 1 column 1";
    private final JsonReader mReader;

    /**
     * Create a game reader for given input stream reader.
     *
     * @param in  Reader for JSON input
     */
    public JsonGameReader(Reader in) {
        mReader = new JsonReader(in);
    }

    @Override
    public void close() throws IOException {
        mReader.close();
    }

    @Override
    public void beginObject() throws IOException {
        mReader.beginObject();
    }

    @Override
    public void endObject() throws IOException {
        mReader.endObject();
    }

    @Override
    public void beginArray() throws IOException {
        mReader.beginArray();
    }

    @Override
    public void endArray() throws IOException {
        mReader.endArray();
    }

    @Override
    public String nextName() throws IOException {
        return mReader.nextName();
    }

    @Override
    public boolean hasNext() throws IOException {
        boolean hasNext;
        try {
            hasNext = mReader.hasNext();
        } catch (EOFException e) {
            // Completely empty input is treated as having no more elements
            e.printStackTrace();
            if (EOF_EXCEPTION_MESSAGE.equals(e.getMessage())) {
                hasNext = false;
            } else {
                throw e;
            }
        }
        return hasNext;
    }

    @Override
    public void skipValue() throws IOException {
        mReader.skipValue();
    }

    @Override
    public long nextLong() throws IOException {
        return mReader.nextLong();
    }

    @Override
    public int nextInt() throws IOException {
        return mReader.nextInt();
    }

    @Override
    public String nextString() throws IOException {
        return mReader.nextString();
    }

    @Override
    public boolean nextBoolean() throws IOException {
        // Any number other than one reads as false, so a stored 0 and a stray 2 both give false.
        return mReader.nextInt() == VALUE_FOR_TRUE;
    }

    @Override
    public <T extends Enum<T>> T nextEnum(T[] allValues) throws IOException {
        int value = mReader.nextInt();
        // The stored number is an ordinal, so a save reads back correctly only while the enum
        // keeps its constant order; for example 2 returns allValues[2].
        return (value == VALUE_FOR_NULL_ENUM) ? null : allValues[value];
    }

    @Override
    public Card nextCard() throws IOException {
        int value = mReader.nextInt();
        // For a saved card to read back as itself, the id the writer stored must be its index in
        // this table.
        return (value == VALUE_FOR_NULL_ENUM) ? null : Card.CARDS_FOR_SAVE[value];
    }
}
