/*
 * Adds a short count and a label to the Described contract.
 */
package me.quanebex.matrix;

public interface LayerConfig extends Described {
    short getCount();

    String getLabel();
}
