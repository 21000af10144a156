/*
 * Single mutable slot that holds any object and returns it cast to a type the caller gives.
 * Equality and hash follow the held value.
 */
package me.quanebex.matrix;

/**
 * 对象容器
 */
public class ObjectHolder {
    private Object value = null;

    @Override
    public int hashCode() {
        int result = 1;
        Object thisValue = this.value;
        // An empty holder hashes to 1*59+43 = 102.
        result = result * 59 + (thisValue == null ? 43 : thisValue.hashCode());
        return result;
    }

    public <R> R getValue(Class<R> clazz) {
        // Class.cast throws ClassCastException for a value of another type, and a null value
        // passes through as null.
        return clazz.cast(value);
    }

    public <R> void setValue(R value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ObjectHolder)) {
            return false;
        }
        ObjectHolder other = (ObjectHolder) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisValue = this.value;
        Object otherValue = other.value;
        // Two empty holders are equal.
        return thisValue == null ? otherValue == null : thisValue.equals(otherValue);
    }

    public boolean canEqual(Object other) {
        return other instanceof ObjectHolder;
    }
}
