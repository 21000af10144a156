/*
 * Extends Attributes and Tiered with setters for a name and a short code.
 */
package me.quanebex.matrix;

public interface ShortNamedTarget extends Attributes, Tiered {
    void setName(String name);

    void setCode(short code);
}
