/*
 * Holds a weight and a timestamp, readable but not settable; two stamps are equal when both fields
 * match.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class Stamp {
    private double weight;
    private long timestamp;
}
