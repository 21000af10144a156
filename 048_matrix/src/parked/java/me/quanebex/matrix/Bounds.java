/*
 * Immutable holder of a parent reference and three double coordinates, all set once by the
 * constructor and read back only through getters.
 */
package me.quanebex.matrix;

public class Bounds {
   private final BoundsParent parent;
   private final double x;
   private final double y;
   private final double z;

   public BoundsParent getParent() {
      return this.parent;
   }

   public double getX() {
      return this.x;
   }

   public double getY() {
      return this.y;
   }

   public double getZ() {
      return this.z;
   }

   public Bounds(BoundsParent parent, double x, double y, double z) {
      this.parent = parent;
      this.x = x;
      this.y = y;
      this.z = z;
   }
}
