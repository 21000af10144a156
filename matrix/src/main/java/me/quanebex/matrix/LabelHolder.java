/*
 * Read access to labelled data: raw bytes, plus string keys with lookup and presence checks.
 */
package me.quanebex.matrix;

import java.util.Iterator;

public interface LabelHolder {
    byte[] getData();

    Iterator<String> keys();

    String lookup(String key);

    boolean hasKey(String key);
}
