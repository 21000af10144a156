/*
 * Pairs a double with a long timestamp; Lombok provides getters and equality over both fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class TimedValue {
    private double value;
    private long time;

    public TimedValue(double value, long time){
        this.value = value;
        this.time = time;
    }
}
