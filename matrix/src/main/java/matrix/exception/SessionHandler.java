package matrix.exception;

import matrix.Reply;
import matrix.Request;

public interface SessionHandler {

    /**
     * Handle the request
     *
     * @param request the request
     */
    void handle(Request request, Reply reply);
    /**
     * Builds the reply that handle receives alongside the same request.
     */
    Reply createResponse(Request request);
    void close(Request request);
    void shutdown();

}
