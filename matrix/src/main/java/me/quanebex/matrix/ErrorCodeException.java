/*
 * A checked exception that carries an integer code set at construction, with no message or cause.
 */
package me.quanebex.matrix;

public class ErrorCodeException
  extends Exception
{
  private final int code;
  
  public ErrorCodeException(int code)
  {
    this.code = code;
  }
  
  public int getCode()
  {
    return this.code;
  }
}
