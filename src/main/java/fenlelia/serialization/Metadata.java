package fenlelia.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Map of string–value pairs for storing game metadata.
 */
public class Metadata implements Serializable {
    /**
     * All values are stored as strings; integers and booleans are converted on every get and set.
     */
    private final Map<String, String> mContainer = new HashMap<>();

    /**
     * Initialize metadata container.
     */
    public Metadata() {
    }

    /**
     * Copy all metadata record values from the given source metadata.
     *
     * @param source
     */
    public Metadata(Metadata source) {
        copyFrom(source);
    }

    /**
     * Copy all metadata records from the given source.
     *
     * @param source
     */
    public void copyFrom(Metadata source) {
        // Keys present in both maps take the source's value, and keys only in this map are kept.
        mContainer.putAll(source.mContainer);
    }

    /**
     * Retrieve Boolean metadata record specified by the given key.
     *
     * @param key  The key
     * @return     The record value, <code>false</code> if no value is set
     */
    public boolean getBoolean(String key) {
        // Booleans are stored as "1" or "0". A missing key or any other value reads as false.
        return getInt(key) == 1;
    }

    /**
     * Set a Boolean metadata record specified by the given key.
     *
     * @param key    The key
     * @param value  New value
     */
    public void setBoolean(String key, boolean value) {
        setInt(key, value ? 1 : 0);
    }

    /**
     * Retrieve integer metadata record specified by the given key.
     *
     * @param key  The key
     * @return     The record value, <code>0</code> if no value is set
     */
    public int getInt(String key) {
        int value = 0;
        try {
            // A missing key passes null here, which throws NumberFormatException. Missing and
            // non-numeric values therefore both give 0.
            value = Integer.valueOf(mContainer.get(key));
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Set an integer metadata record specified by the given key.
     *
     * @param key    The key
     * @param value  New value
     */
    public void setInt(String key, int value) {
        mContainer.put(key, Integer.toString(value));
    }

    /**
     * Retrieve string metadata record specified by the given key.
     *
     * @param key  The key
     * @return     The record value, <code>null</code> if no value is set
     */
    public String getString(String key) {
        return mContainer.get(key);
    }

    /**
     * Set a string metadata record specified by the given key.
     *
     * @param key    The key
     * @param value  New value
     */
    public void setString(String key, String value) {
        mContainer.put(key, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deserialize(GameReader reader) throws IOException {
        // Read records are merged into the existing ones, not replacing them, and every value is
        // read as a string.
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            String value = reader.nextString();
            mContainer.put(key, value);
        }
        reader.endObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serialize(GameWriter writer) throws IOException {
        writer.beginObject();
        // HashMap iteration order is unspecified, so key order in the output may vary between
        // saves.
        for (Map.Entry<String, String> entry : mContainer.entrySet()) {
            writer.name(entry.getKey()).value(entry.getValue());
        }
        writer.endObject();
    }

}
