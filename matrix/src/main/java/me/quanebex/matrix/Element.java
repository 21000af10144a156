/*
 * Contract for combinable units that have counts, a cost scaler and a limit.
 */
package me.quanebex.matrix;

public interface Element {
    void absorb(Element element);

    int[] getCounts();

    long scale(long cost);

    void setLimit(long limit);

    boolean isCompatible(Element en);
}
