/*
 * Contract for a text section that can be copied, matched against a string, and described.
 */
package me.quanebex.matrix;

public abstract interface Section
{
  public abstract Section duplicate();
  
  public abstract boolean matches(String paramString);
  
  public abstract String toString();
  
  public abstract String describe();
}
