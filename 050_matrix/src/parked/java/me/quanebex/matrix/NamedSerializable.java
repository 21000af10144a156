/*
 * Serializable log sink known by a public name; when an instance is deserialized, readResolve
 * swaps it for whatever SessionFactory returns for that name.
 */
package me.quanebex.matrix;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class NamedSerializable implements LogSink, Serializable {

    public String name;

    public String getName2(){
        return name;
    }

    // Looks the session up again by its name
    public Object resolve() throws ObjectStreamException {
        return SessionFactory.getSession(getName2());
    }

    protected Object readResolve() throws ObjectStreamException {
        return resolve();
    }
}
