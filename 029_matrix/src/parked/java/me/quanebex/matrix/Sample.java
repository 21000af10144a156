/*
 * Holds an x, y point with a long time; Lombok generates getters, field-based equals/hashCode and
 * an all-fields constructor.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class Sample {
    private double x;
    private double y;
    private long time;

    /**
     * Static form of the time getter for method references, e.g.
     * Comparator.comparingLong(Sample::timeOf); a null sample throws NullPointerException.
     */
    public static long timeOf(Sample o) {
        return o.time;
    }
}
