/*
 * Holds one untyped value that callers set with any type and read back by casting to a requested
 * class.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode
@NoArgsConstructor
public class ValueHolder {
    private Object value = null;

    public <R> void setValue(R object) {
        this.value = object;
    }

    public <R> R castValue(Class<R> t) {
        // Class.cast returns null while nothing is set and throws ClassCastException when the held
        // value isn't an instance of t.
        return t.cast(value);
    }
}
