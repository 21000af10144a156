/*
 * Text source that also exposes a label string.
 */
package me.quanebex.matrix;

public interface LabeledNode extends TextSource {

    String getLabel();
}
