/*
 * Element that also carries a name and a short numeric code.
 */
package me.quanebex.matrix;

public interface Coded extends Element {
    String getName();

    short getCode();
}
