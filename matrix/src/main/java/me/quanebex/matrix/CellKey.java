/*
 * Declares a two-part key made of a row value and a column value.
 */
package me.quanebex.matrix;

public interface CellKey<K,P> {
    K getRow();
    P getColumn();
}
