/*
 * Immutable circle on the horizontal plane, tied to a BoundsParent: a centre at x and z with a
 * radius, set once in the constructor and only read afterwards.
 */
package me.quanebex.matrix;

public class Bounds {
   private final BoundsParent parent;
   private final double x;
   private final double z;
   private final double radius;

   public Bounds(BoundsParent parent, double x, double z, double radius) {
      this.parent = parent;
      this.x = x;
      this.z = z;
      this.radius = radius;
   }

   public double getRadius() {
      return this.radius;
   }

   public BoundsParent getParent() {
      return this.parent;
   }

   public double getX() {
      return this.x;
   }

   public double getZ() {
      return this.z;
   }
}
