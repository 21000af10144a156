/*
 * Immutable holder of a ShapeOwner plus min X, max X and max Z, filled in field order by Lombok.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ShapeBounds {
   @Getter
   private final ShapeOwner owner;
   @Getter
   private final double minX;
   @Getter
   private final double maxX;
   @Getter
   private final double maxZ;
}
