/*
 * Unchecked exception that carries an integer code, which is 0 when none is given.
 */
package me.quanebex.matrix;

public class CodedException2
  extends RuntimeException
{
  private final int code;
  
  public int getCode()
  {
    return this.code;
  }
  
  public CodedException2(int code)
  {
    this.code = code;
  }
  
  public CodedException2()
  {
    this.code = 0;
  }
}
