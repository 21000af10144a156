package me.quanebex.matrix;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Serializable value kept as a string; on deserialization readResolve swaps the read object for
 * whatever ValueRegistry.lookup returns for that string.
 */
public abstract class SerializedValue implements Keyed, Serializable {
    public String value;

    public String getValue(){
        return value;
    }

    public Object resolve() throws ObjectStreamException {
        return ValueRegistry.lookup(getValue());
    }

    protected Object readResolve() throws ObjectStreamException {
        return resolve();
    }
}
