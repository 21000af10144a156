/*
 * A handler fixed to the DEFAULT_ERROR check type, passed up to AbstractHandler.
 */
package me.quanebex.matrix;

public class DefaultErrorException
  extends AbstractHandler
{
  public DefaultErrorException()
  {
    super(CheckType.DEFAULT_ERROR);
  }
}
