package me.quanebex.matrix;

/**
 * Gives an item a label and a factory for its details.
 */
public interface Labeled {
    public ResourceFactory getDetails();
    public String getLabel();
}
