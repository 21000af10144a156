/*
 * Immutable holder of a start, an end, a scale and the owning Region; the constructor stores the
 * values without checking their order or range.
 */
package me.quanebex.matrix;

public class Bounds {
   private final double end;
   private final double scale;
   private final Region parent;
   private final double start;

   public double getEnd() {
      return this.end;
   }

   public Region getParent() {
      return this.parent;
   }

   public Bounds(Region parent, double start, double end, double scale) {
      this.parent = parent;
      this.start = start;
      this.end = end;
      this.scale = scale;
   }

   public double getStart() {
      return this.start;
   }

   public double getScale() {
      return this.scale;
   }
}
