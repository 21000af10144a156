/*
 * Range values with label and key, equal when all five fields match, including key contents.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A immutable data class
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class RangeStats {
    private Double min;
    /**
     * Constructor arguments run min, max, mid, unlike RangeSnapshot's min, mid, max.
     */
    private Double max;
    private Double mid;
    private String label;
    private LookupKey key;
}
