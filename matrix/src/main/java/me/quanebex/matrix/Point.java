/*
 * Float x and y pair fixed at construction; yOf reads y from a given Point and throws
 * NullPointerException on null.
 */
package me.quanebex.matrix;

public class Point {
   private float y;
   private float x;

   public float getY() {
      return this.y;
   }

   public Point(float x, float y) {
      this.x = x;
      this.y = y;
   }

   public float getX() {
      return this.x;
   }

   public static float yOf(Point point) {
      return point.y;
   }
}
