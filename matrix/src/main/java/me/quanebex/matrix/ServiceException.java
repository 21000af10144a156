/*
 * CodedException that always carries code 1002; each constructor passes that code with its message
 * and/or cause.
 */
package me.quanebex.matrix;

public class ServiceException
  extends CodedException
{
  public ServiceException()
  {
    super(1002);
  }
  
  public ServiceException(Throwable cause)
  {
    super(1002, cause);
  }
  
  public ServiceException(String message, Throwable cause)
  {
    super(1002, message, cause);
  }
  
  public ServiceException(String message)
  {
    super(1002, message);
  }
}
