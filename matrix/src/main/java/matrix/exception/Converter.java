/*
 * Contract that produces an object from a Context.
 */
package matrix.exception;

import matrix.Context;

public interface Converter {
    Object convert(Context context);
}
