/*
 * Base for serializable objects carrying a public name; on deserialization, readResolve swaps the
 * instance for whatever ReplacementResolver.resolve returns for that name.
 */
package me.quanebex.matrix;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class NamedSerializable implements Named, Serializable {
   public String name;

   public String getName() {
      return this.name;
   }

   public Object getReplacement() throws ObjectStreamException {
      return ReplacementResolver.resolve(this.getName());
   }

   protected Object readResolve() throws ObjectStreamException {
      return this.getReplacement();
   }
}
