package matrix.exception;

import java.io.IOException;

import matrix.Response;

/**
 * Define a response parser
 */
public interface Parser<T> {

    /**
     * Parse response to a kind
     *
     * @param obj an object to parse
     * @return a specified type of object
     */
    T parse(Response obj) throws MatrixIOException, IOException;

}
