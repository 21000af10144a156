package matrix.exception;

import matrix.Context;

/**
 * Convert a Context to an object
 */
public interface Converter {

    /**
     * Turns a Context into a plain Object; the result type is left to callers.
     */
    Object convert(Context context);

}
