/*
 * Holds a double value with a timestamp; Lombok generates getters and equality over both fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class TimedValuePair {
    private double value;
    private long timestamp;

    public TimedValuePair(double value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
