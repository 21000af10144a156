/*
 * Declares a single-method contract for supplying a list of Serializable values.
 */
package me.quanebex.matrix;

import java.io.Serializable;
import java.util.List;

public interface SerializableListSource {
    List<Serializable> getSerializableItems();
}
