package matrix.exception;

import java.io.IOException;

import matrix.Call;
import matrix.Context;
import matrix.Endpoint;
import matrix.LegacySession;
import matrix.Request;
import matrix.Response;
import matrix.Session;

/**
 * Definition of a client
 */
public interface Client {

    /**
     * Get the session
     *
     * @return current session
     */
    @Deprecated
    Session getSession();

    /**
     * Get the legacy session
     *
     * @return current legacy session
     */
    @Deprecated
    LegacySession getLegacySession();

    /**
     * Send the call
     *
     * @param call the call
     * @return response
     * @throws IOException generic IO exception
     * @throws MatrixIOException matrix IO
     */
    Response request(Call call) throws IOException, MatrixIOException;

    /**
     * Send the call with context
     *
     * @param call the call
     * @param context current context
     * @return response
     * @throws IOException generic IO exception
     * @throws MatrixIOException matrix IO
     */
    Response request(Call call, Context context) throws IOException, MatrixIOException;

    /**
     * Send a request to a specific endpoint
     *
     * @param request the request
     * @param endpoint the endpoint
     * @return response
     * @throws IOException generic IO exception
     * @throws MatrixIOException matrix IO
     */
    Response send(Request request, Endpoint endpoint) throws IOException, MatrixIOException;

    /**
     * Send a request to a specific endpoint with context
     *
     * @param request the request
     * @param endpoint the endpoint
     * @param context current context
     * @return response
     * @throws IOException generic IO exception
     * @throws MatrixIOException matrix IO
     */
    Response send(Request request, Endpoint endpoint, Context context) throws IOException, MatrixIOException;

    /**
     * Send the call with parser
     *
     * @param call the call
     * @param parser parser
     * @return parsed result
     * @throws IOException generic IO exception
     * @throws MatrixIOException matrix IO
     */
    <T> T execute(Call call, Parser<? extends T> parser) throws IOException, MatrixIOException;

    /**
     * Send the call with parser and context
     *
     * @param call the call
     * @param parser parser
     * @param context current context
     * @return parsed result
     * @throws IOException generic IO exception
     * @throws MatrixIOException matrix IO
     */
    <T> T execute(Call call, Parser<? extends T> parser, Context context) throws IOException, MatrixIOException;

    /**
     * Send a request to a specific endpoint with parser
     *
     * @param request the request
     * @param endpoint the endpoint
     * @param parser parser
     * @return parsed result
     * @throws IOException generic IO exception
     * @throws MatrixIOException matrix IO
     */
    <T> T execute(Request request, Endpoint endpoint, Parser<? extends T> parser) throws IOException, MatrixIOException;

    /**
     * Send a request to a specific endpoint with parser and context
     *
     * @param request the request
     * @param endpoint the endpoint
     * @param parser parser
     * @param context current context
     * @return parsed result
     * @throws IOException generic IO exception
     * @throws MatrixIOException matrix IO
     */
    <T> T execute(Request request, Endpoint endpoint, Parser<? extends T> parser, Context context) throws IOException, MatrixIOException;

}
