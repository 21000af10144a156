/*
 * Contract that judges a failed response on a given attempt and supplies a timeout value.
 */
package matrix.exception;

import matrix.Context;
import matrix.Response;

public interface TimeoutPolicy {
    boolean handleFailure(Response response, int attempt, Context context);

    long getTimeout();
}
