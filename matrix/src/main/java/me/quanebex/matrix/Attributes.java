/*
 * Extends KeyValueStore with a settable byte body and string entries.
 */
package me.quanebex.matrix;

public interface Attributes extends KeyValueStore {
   void setBody(byte[] body);

   void put(String key, String value);
}
