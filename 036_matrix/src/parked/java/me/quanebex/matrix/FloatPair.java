/*
 * Holds two floats set once in the constructor, with no setters; yOf reads y from a given pair and
 * throws on null.
 */
package me.quanebex.matrix;

public class FloatPair {
    
    private float x;
    private float y;
    
    public FloatPair(final float x, final float y) {
        this.x = x;
        this.y = y;
    }
    
    public static float yOf(final FloatPair pair) {
        return pair.y;
    }
    
    public float getX() {
        return this.x;
    }
    
    public float getY() {
        return this.y;
    }
}
