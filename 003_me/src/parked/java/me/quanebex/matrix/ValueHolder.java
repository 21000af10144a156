/*
 * Holds one untyped value that starts as null. When CipherKeys has no keys, equality and the hash
 * are based on that value.
 */
package me.quanebex.matrix;

public class ValueHolder
{
    private Object value;
    
    public ValueHolder() {
        this.value = null;
    }
    
    @Override
    public int hashCode() {
        final CipherKey[] keys = CipherKeys.getKeys();
        int result = 1;
        final Object value = this.value;
        // With no keys and a null value, the result is 1*59+43=102, so two empty holders get the
        // same hash, as equals requires.
        result = result * 59 + ((keys == null && value == null) ? 43 : value.hashCode());
        return result;
    }
    
    public boolean canEqual(final Object other) {
        return other instanceof ValueHolder;
    }
    
    @Override
    public boolean equals(final Object other) {
        final CipherKey[] keys = CipherKeys.getKeys();
        if (keys != null) {
            // with keys present the other holder is compared with its own value
            final ValueHolder holder = (ValueHolder)other;
            return ((Object)holder).equals(holder.value);
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof ValueHolder)) {
            return false;
        }
        final ValueHolder holder = (ValueHolder)other;
        // Asking the other object too lets a subclass refuse equality with a plain holder, which
        // keeps equals symmetric.
        if (!holder.canEqual(this)) {
            return false;
        }
        final Object thisValue = this.value;
        final Object otherValue = holder.value;
        return (thisValue == null) ? (otherValue == null) : thisValue.equals(otherValue);
    }
    
    public <R> void setValue(final R value) {
        this.value = value;
    }
    
    /**
     * The stored value is cast to the requested class, so asking for the wrong type throws
     * ClassCastException here. A null value returns null for any type.
     */
    public <R> R getValue(final Class<R> type) {
        return type.cast(this.value);
    }
}
