/*
 * Element that also exposes a text label.
 */
package me.quanebex.matrix;

public interface Labeled extends Element {
    String getLabel();
}
