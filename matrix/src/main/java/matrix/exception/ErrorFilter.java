/*
 * Contract with two predicates, accepting or rejecting a Throwable or a Response.
 */
package matrix.exception;

import matrix.Response;

public interface ErrorFilter {
    boolean acceptThrowable(Throwable throwable);

    boolean acceptEvent(Response response);
}
