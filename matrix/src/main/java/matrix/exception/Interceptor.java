/*
 * Contract over a request, its response and a context: a boolean intercept check, and building an
 * OutgoingRequest; both may throw RequestException.
 */
package matrix.exception;

import matrix.Context;
import matrix.OutgoingRequest;
import matrix.Request;
import matrix.RequestException;
import matrix.Response;

public interface Interceptor {
    boolean intercept(Request request, Response response, Context context) throws RequestException;

    OutgoingRequest createResponse(Request request, Response response, Context context) throws RequestException;
}
