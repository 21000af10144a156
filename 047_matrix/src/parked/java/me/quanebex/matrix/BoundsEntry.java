/*
 * Immutable record pairing a BoundsOwner with a low value, a high value and a scale; all four are
 * set once in the constructor and only read afterwards through getters.
 */
package me.quanebex.matrix;

public class BoundsEntry {
    private final double low;
    private final double high;
    private final double scale;
    private final BoundsOwner owner;
    
    public double getLow() {
        return this.low;
    }
    
    public BoundsEntry(final BoundsOwner owner, final double low, final double high, final double scale) {
        this.owner=owner;
        this.low = low;
        this.high = high;
        this.scale = scale;
    }
    
    public double getHigh() {
        return this.high;
    }
    
    public double getScale() {
        return this.scale;
    }
    
    public BoundsOwner getOwner() {
        return this.owner;
    }
}
