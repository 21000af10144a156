package matrix.exception;

import matrix.Response;

/**
 * Filter for errors and responses
 */
public interface ErrorFilter {

    /**
     * Two overloads let one filter judge both thrown errors and received responses.
     */
    boolean accepts(Throwable throwable);
    boolean accepts(Response response);

}
