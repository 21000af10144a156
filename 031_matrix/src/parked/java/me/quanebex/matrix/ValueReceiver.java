/*
 * Named value holder whose name and short value can also be set.
 */
package me.quanebex.matrix;

public interface ValueReceiver extends Named, ValueHolder
{
    void setName(final String p0);
    
    void setShortValue(final short p0);
}
