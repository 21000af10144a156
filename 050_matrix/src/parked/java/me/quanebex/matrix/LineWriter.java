/*
 * Combines HeaderStore and HeaderSource into one interface and adds writing a single string line.
 */
package me.quanebex.matrix;

public interface LineWriter extends HeaderStore, HeaderSource {
    void writeLine(String line);
}
