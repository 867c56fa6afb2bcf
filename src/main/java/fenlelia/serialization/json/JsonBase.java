/*
 * Base for the JSON game reader and writer, holding the integer codes both sides use for booleans
 * and null enums.
 */
package fenlelia.serialization.json;

import java.io.Closeable;
import java.io.IOException;

abstract class JsonBase implements Closeable {
    protected static final int VALUE_FOR_NULL_ENUM = -1;
    protected static final int VALUE_FOR_FALSE = 0;
    protected static final int VALUE_FOR_TRUE = 1;

    @Override
    abstract public void close() throws IOException;
}
