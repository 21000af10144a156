/*
 * Holds a float width and height set once at construction; heightOf reads the field directly and
 * throws NullPointerException on null.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class Dimensions {
    private float width;
    private float height;

    public Dimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static float heightOf(Dimensions v) {
        return v.height;
    }

}
