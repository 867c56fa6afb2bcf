package fenlelia.serialization;

import java.io.IOException;

/**
 * Allows saving and loading game-specific objects.
 */
public interface Serializable {
    /**
     * Serialize this object to json. Must be followed by {@link #deserialize(GameReader)}
     * when loading saved game state.
     *
     * @param writer  Writes the result to json
     * @throws IOException
     * @see           #deserialize(GameReader)
     */
    void serialize(GameWriter writer) throws IOException;

    /**
     * Deserialize this object from json. Must be used after {@link #serialize(GameWriter)}
     * operation when saving the game state.
     *
     * @param reader  Reads the source json
     * @throws IOException
     * @see           #serialize(GameWriter)
     */
    void deserialize(GameReader reader) throws IOException;
}
