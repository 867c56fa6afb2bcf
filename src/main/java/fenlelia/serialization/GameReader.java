package fenlelia.serialization;

import fenlelia.cards.Card;

import java.io.Closeable;
import java.io.IOException;

/**
 * Common interface for loading the game state, the read side of {@link GameWriter}.
 */
public interface GameReader extends Closeable {
    /**
     * Start reading an object block. Must be followed by {@link #endObject()}.
     *
     * @throws IOException
     */
    void beginObject() throws IOException;

    /**
     * Finish reading an object block, started by using {@link #beginObject()}.
     *
     * @throws IOException
     */
    void endObject() throws IOException;

    /**
     * Start reading an array block. Must be followed by {@link #endArray()}.
     *
     * @throws IOException
     */
    void beginArray() throws IOException;

    /**
     * Finish reading an array block, started by using {@link #beginArray()}.
     *
     * @throws IOException
     */
    void endArray() throws IOException;

    /**
     * Read name–value pair record key.
     *
     * @return      The key
     * @throws IOException
     */
    String nextName() throws IOException;

    /**
     * Check whether the current object or array has more elements.
     *
     * @return      True if there is another element
     * @throws IOException
     */
    boolean hasNext() throws IOException;

    /**
     * Skip the next value, including a whole object or array.
     *
     * @throws IOException
     */
    void skipValue() throws IOException;

    /**
     * Read the next value as long number.
     *
     * @throws IOException
     */
    long nextLong() throws IOException;

    /**
     * Read the next value as int number.
     *
     * @throws IOException
     */
    int nextInt() throws IOException;

    /**
     * Read the next value as string.
     *
     * @throws IOException
     */
    String nextString() throws IOException;

    /**
     * Read the next value as boolean.
     *
     * @throws IOException
     */
    boolean nextBoolean() throws IOException;

    /**
     * Read the next value as enum.
     *
     * @param allValues  All values of the enum, in declaration order
     * @throws IOException
     */
    <T extends Enum<T>> T nextEnum(T[] allValues) throws IOException;

    /**
     * Read the next value as card.
     *
     * @throws IOException
     */
    Card nextCard() throws IOException;

    /**
     * Close the reader and all underlying streams and readers.
     *
     * @throws IOException
     */
    @Override
    void close() throws IOException;
}
