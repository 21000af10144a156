/*
 * Contract for storing a value under a key, looking it up, and resetting.
 */
package matrix.exception;

import matrix.BindingKey;
import matrix.BoundValue;

public interface Binder {
    void bind(BindingKey key, BoundValue value);

    BoundValue lookup(BindingKey key);

    void reset();
}
