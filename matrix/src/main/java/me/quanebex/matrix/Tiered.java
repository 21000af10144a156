/*
 * Adds a text label and a short level to the KeyValueStore contract.
 */
package me.quanebex.matrix;

public interface Tiered extends KeyValueStore {
    String getLabel();
    
    short getLevel();
}
