/*
 * Declares a described value that also exposes a string label.
 */
package me.quanebex.matrix;

public interface LabeledValue extends Described {
    String getLabel();
}
