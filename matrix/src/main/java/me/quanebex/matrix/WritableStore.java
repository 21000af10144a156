/*
 * Adds raw byte writes and string puts to the read-only view.
 */
package me.quanebex.matrix;

public interface WritableStore extends KeyValueStore {
   void write(byte[] data);

   void put(String key, String value);
}
