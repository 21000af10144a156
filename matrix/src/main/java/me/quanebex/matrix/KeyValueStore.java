/*
 * Read access to string entries by key, plus the store's raw bytes.
 */
package me.quanebex.matrix;

import java.util.Iterator;

public interface KeyValueStore {
   String get(String key);

   byte[] getBytes();

   boolean contains(String key);

   Iterator<String> keys();
}
