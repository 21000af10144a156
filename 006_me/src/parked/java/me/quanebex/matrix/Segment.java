/*
 * Holds a start, an end and a weight, tied to the Route it belongs to; all four are final and set
 * in the constructor.
 */
package me.quanebex.matrix;

public class Segment {
   private final Route parent;
   private final double start;
   private final double end;
   private final double weight;

   public Route getParent() {
      return this.parent;
   }

   public double getEnd() {
      return this.end;
   }

   public double getStart() {
      return this.start;
   }

   public Segment(Route parent, double start, double end, double weight) {
      this.parent = parent;
      this.start = start;
      this.end = end;
      this.weight = weight;
   }

   public double getWeight() {
      return this.weight;
   }
}
