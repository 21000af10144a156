/*
 * A 2D point with a long time; Lombok adds getters and equality over all three fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class TimedPoint {
    private double x, y;
    private long time;

    public TimedPoint(double x, double y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

}
