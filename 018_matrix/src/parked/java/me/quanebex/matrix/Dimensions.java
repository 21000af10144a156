/*
 * Holds a Bounds together with width, height and depth, all set once in the constructor and only
 * read afterwards.
 */
package me.quanebex.matrix;

public class Dimensions {
   private final double depth;
   private final double height;
   private final double width;
   private final Bounds bounds;

   public double getWidth() {
      return this.width;
   }

   public double getHeight() {
      return this.height;
   }

   public Bounds getBounds() {
      return this.bounds;
   }

   /**
    * Arguments run width, height, depth, which is not the order the fields are declared in.
    */
   public Dimensions(Bounds bounds, double width, double height, double depth) {
      this.bounds = bounds;
      this.width = width;
      this.height = height;
      this.depth = depth;
   }

   public double getDepth() {
      return this.depth;
   }
}
