/*
 * Contract that turns a Response into a T, as Loader's generic overloads use.
 */
package matrix.exception;

import java.io.IOException;

import matrix.Response;

public interface Reader<T> {
    T read(Response response) throws MatrixIOException, IOException;
}
