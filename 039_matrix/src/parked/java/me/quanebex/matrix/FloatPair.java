/*
 * Holds two floats, x and y, that are set once by the constructor and read through getters; yOf
 * also reads y statically.
 */
package me.quanebex.matrix;

public class FloatPair
{
  private float x;
  private float y;
  
  public static float yOf(FloatPair o)
  {
    return o.y;
  }
  
  public float getY()
  {
    return this.y;
  }
  
  public FloatPair(float x, float y)
  {
    this.x = x;this.y = y;
  }
  
  public float getX()
  {
    return this.x;
  }
}
