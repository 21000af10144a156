/*
 * Serializable resource that stores only a string value. When it is deserialized, readResolve
 * replaces the object with Resources.getResource of that value.
 */
package me.quanebex.matrix;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class SerializedValue implements Resource, Serializable {
    public String value;

    public Object resolve() throws ObjectStreamException {
        return Resources.getResource(getValue());
    }

    public String getValue() {
        return value;
    }

    protected Object readResolve() throws ObjectStreamException {
        return resolve();
    }
}
