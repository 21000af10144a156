/*
 * A numeric value paired with a timestamp, with Lombok getters and field-based equality.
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
