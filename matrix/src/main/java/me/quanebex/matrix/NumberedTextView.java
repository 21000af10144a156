/*
 * Read-only view pairing a short number with a text value, on top of LabelHolder.
 */
package me.quanebex.matrix;

public interface NumberedTextView extends LabelHolder {
   short getNumber();

   String getText();
}
