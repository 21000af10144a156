/*
 * An unchecked exception with only the implicit no-argument constructor, so it carries no message
 * or cause.
 */
package me.quanebex.matrix;

public class InternalException
  extends RuntimeException
{}
