/*
 * Interface exposing string fields by key, an iterator over their keys, and raw byte content.
 */
package me.quanebex.matrix;

import java.util.Iterator;

public interface FieldData {
   boolean contains(String key);

   Iterator<String> keys();

   byte[] content();

   String lookup(String key);
}
