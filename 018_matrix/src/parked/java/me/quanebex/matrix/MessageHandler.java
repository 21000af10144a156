/*
 * Combines a writable key-value store with Identifiable and a settable label.
 */
package me.quanebex.matrix;

public interface MessageHandler extends WritableStore, Identifiable {
   void setLabel(String label);
}
