/*
 * Extends TextSource and declares getText, which returns the object's text as a String.
 */
package me.quanebex.matrix;

public interface NamedObject extends TextSource {
    String getText();
}
