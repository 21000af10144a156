/*
 * Lombok adds getters, equals and hashCode over all fields, and an all-fields constructor.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class PositionSample {
    private double posX;
    private double posY;
    private long timestamp;
}
