/*
 * Writes game state by passing each GameWriter call to a Gson JsonWriter, which writes to the
 * given Writer. Booleans, enums and cards are stored as plain integers rather than JSON literals
 * or names, so the reader's matching methods must be used to read them back.
 */
package fenlelia.serialization.json;

import com.google.gson.stream.JsonWriter;

import fenlelia.cards.Card;
import fenlelia.serialization.GameWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Json implementation of game state writer.
 */
public class JsonGameWriter extends JsonBase implements GameWriter {
    private final JsonWriter mWriter;

    /**
     * Create a game writer for given output stream writer.
     *
     * @param out  Writer for JSON output
     */
    public JsonGameWriter(Writer out) {
        mWriter = new JsonWriter(out);
    }

    @Override
    public void close() throws IOException {
        mWriter.close();
    }

    @Override
    public void beginObject() throws IOException {
        mWriter.beginObject();
    }

    @Override
    public void endObject() throws IOException {
        mWriter.endObject();
    }

    @Override
    public void beginArray() throws IOException {
        mWriter.beginArray();
    }

    @Override
    public void endArray() throws IOException {
        mWriter.endArray();
    }

    @Override
    public GameWriter name(String name) throws IOException {
        mWriter.name(name);
        // Returning this lets a caller chain name and value, as in writer.name(key).value(text).
        return this;
    }

    @Override
    public void value(long value) throws IOException {
        mWriter.value(value);
    }

    @Override
    public void value(String value) throws IOException {
        mWriter.value(value);
    }

    @Override
    public void value(boolean value) throws IOException {
        // Stores 1 or 0 rather than a JSON boolean, which is why the reader compares the number
        // with one.
        mWriter.value((value) ? VALUE_FOR_TRUE : VALUE_FOR_FALSE);
    }

    @Override
    public void value(Enum<?> value) throws IOException {
        if (value == null) {
            mWriter.value(VALUE_FOR_NULL_ENUM);
        } else {
            // The ordinal is saved, so reordering enum constants changes what an existing save
            // loads as.
            mWriter.value(value.ordinal());
        }
    }

    @Override
    public void value(Card value) throws IOException {
        if (value == null) {
            mWriter.value(VALUE_FOR_NULL_ENUM);
        } else {
            mWriter.value(value.id);
        }
    }

}
