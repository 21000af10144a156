/*
 * Every constructor fixes the error code at 1002 and forwards any message or cause to
 * CodedException.
 */
package me.quanebex.matrix;

public class ConfigLoadException
  extends CodedException
{
  public ConfigLoadException(String message)
  {
    super(1002, message);
  }
  
  public ConfigLoadException(Throwable cause)
  {
    super(1002, cause);
  }
  
  public ConfigLoadException()
  {
    super(1002);
  }
  
  public ConfigLoadException(String message, Throwable cause)
  {
    super(1002, message, cause);
  }
}
