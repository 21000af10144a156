/*
 * A named object with attributes whose label can be set.
 */
package me.quanebex.matrix;

public interface LabelSink extends Attributes, Named {
  public void setLabel(String label);
}
