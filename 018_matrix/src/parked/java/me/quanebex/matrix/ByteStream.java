/*
 * Joins Writer and Reader, adding handlers for short values and text.
 */
package me.quanebex.matrix;

public interface ByteStream extends Writer, Reader {

    void handleShort(short value);

    void handleText(String text);
}
