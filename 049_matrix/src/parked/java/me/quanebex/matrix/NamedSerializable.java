package me.quanebex.matrix;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Serializable resource known by a public name. When Java deserialization calls readResolve, the
 * object just read is swapped for whatever ResourceResolver.resolve returns for that name.
 */
public abstract class NamedSerializable implements Resource, Serializable {

	public String name;
	
	public Object replacement() throws ObjectStreamException {
		return ResourceResolver.resolve(this.getName());
	}
	
	protected Object readResolve() throws ObjectStreamException {
		return replacement();
	}
	
	public String getName() {
		return name;
	}
	
}
