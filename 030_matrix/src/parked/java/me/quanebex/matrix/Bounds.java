/*
 * Immutable holder of a Space owner and three coordinates; Lombok's generated constructor takes
 * them in field order: owner, y, x, z.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class Bounds {
    private final Space owner;
    private final double y;
    private final double x;
    private final double z;
}
