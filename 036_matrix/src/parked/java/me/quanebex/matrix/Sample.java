/*
 * Pairs a value with its timestamp; Lombok generates getters plus equals and hashCode comparing
 * both fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class Sample {
    private double value;
    private long timestamp;

    public Sample(double value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
