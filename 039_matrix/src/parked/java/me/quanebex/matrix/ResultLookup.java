/*
 * Contract for finding a LookupResult by name.
 */
package me.quanebex.matrix;

public abstract interface ResultLookup
{
  public abstract LookupResult lookup(String name);
}
