package fenlelia.serialization;

import fenlelia.cards.Card;

import java.io.Closeable;
import java.io.IOException;

/**
 * Common interface for saving the game state.
 */
public interface GameWriter extends Closeable {
    /**
     * Start writing an object block. Must be followed by {@link #endObject()}.
     * The object contains name–value pairs, each added by calling
     * {@link #name(String)}, followed by a value: {@link #value(String) string}
     * or {@link #value(long) number}. Fixed set of values like enums or cards
     * might be stored as {@link #value(Enum) enum} or {@link #value(Card) card}
     * but should also be possible to store as number. {@link #value(boolean)}
     * is used for simple boolean flags.
     *
     * @throws IOException
     */
    void beginObject() throws IOException;

    /**
     * Finish writing an object block, started by using {@link #beginObject()}.
     *
     * @throws IOException
     */
    void endObject() throws IOException;

    /**
     * Start writing an array block. Must be followed by {@link #endArray()}.
     * The array may contain either {@link #value(String) string} or
     * {@link #value(long) number}.
     *
     * @throws IOException
     */
    void beginArray() throws IOException;

    /**
     * Finish writing an array block, started by using {@link #beginArray()}.
     *
     * @throws IOException
     */
    void endArray() throws IOException;

    /**
     * Write name–value pair record key.
     *
     * @param name  The key
     * @return      The writer
     * @throws IOException
     */
    GameWriter name(String name) throws IOException;

    /**
     * Write name–value record value as number.
     *
     * @param value  The value
     * @throws IOException
     */
    void value(long value) throws IOException;

    /**
     * Write name–value or array element value as string.
     *
     * @param value  The value
     * @throws IOException
     */
    void value(String value) throws IOException;

    /**
     * Write name–value record value as boolean.
     *
     * @param value  The value
     * @throws IOException
     */
    void value(boolean value) throws IOException;

    /**
     * Write name–value or array element value as enum.
     *
     * @param value  The value
     * @throws IOException
     */
    void value(Enum<?> value) throws IOException;

    /**
     * Write name–value or array element value as card.
     *
     * @param value  The value
     * @throws IOException
     */
    void value(Card value) throws IOException;

    /**
     * Close the writer and all underlying streams and writers.
     *
     * @throws IOException
     */
    @Override
    void close() throws IOException;
}
