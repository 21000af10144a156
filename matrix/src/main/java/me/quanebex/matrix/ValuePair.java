/*
 * Holds a double weight and a long timestamp, with no setters and with value-based equality; the
 * static accessors read the fields directly.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class ValuePair
{
  private double weight;
  private long timestamp;
  
  public long getTimestamp()
  {
    return this.timestamp;
  }
  
  public double getWeight()
  {
    return this.weight;
  }
  
  public int hashCode()
  {
    int result = 1;
    // Each 64-bit value is folded to an int by XORing its high and low halves, then combined with
    // multiplier 59, starting from 1.
    long weightBits = Double.doubleToLongBits(getWeight());
    result = result * 59 + (int)(weightBits >>> 32 ^ weightBits);
    long time = getTimestamp();
    return result * 59 + (int)(time >>> 32 ^ time);
  }
  
  public static double getWeightOf(ValuePair valuePair)
  {
    return valuePair.weight;
  }
  
  public ValuePair(double weight, long timestamp)
  {
    this.weight = weight;
    this.timestamp = timestamp;
  }
  
  public static long getTimestampOf(ValuePair valuePair)
  {
    return valuePair.timestamp;
  }
  
  public boolean equals(Object obj)
  {
    boolean flag = Intrinsics.c();
    if (flag) {
      return ((ValuePair)obj).isInstance(this);
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ValuePair)) {
      return false;
    }
    ValuePair other = (ValuePair)obj;
    // isInstance lets the other object refuse equality, which keeps equals symmetric if a subclass
    // overrides it.
    if (!other.isInstance(this)) {
      return false;
    }
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees with
    // the doubleToLongBits hash.
    if (Double.compare(getWeight(), other.getWeight()) != 0) {
      return false;
    }
    return getTimestamp() == other.getTimestamp();
  }
  
  public boolean isInstance(Object obj)
  {
    return obj instanceof ValuePair;
  }
}
