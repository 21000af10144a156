/*
 * Contract for loading either a Response or a value of type T, starting from an OutgoingRequest or
 * from a Host plus a Request, optionally with a Context. The generic overloads also take a Reader,
 * which turns the Response into T, so callers receive a parsed result instead of the raw Response.
 * All loads may fail with IOException or MatrixIOException. Two deprecated getters expose default
 * Options and Settings.
 */
package matrix.exception;

import java.io.IOException;

import matrix.Context;
import matrix.Host;
import matrix.Options;
import matrix.OutgoingRequest;
import matrix.Request;
import matrix.Response;
import matrix.Settings;

public interface Loader {
    @Deprecated
    Options getDefaultOptions();

    @Deprecated
    Settings getDefaultSettings();

    Response load(OutgoingRequest request) throws IOException, MatrixIOException;

    Response load(OutgoingRequest request, Context context) throws IOException, MatrixIOException;

    Response load(Host host, Request request) throws IOException, MatrixIOException;

    Response load(Host host, Request request, Context context) throws IOException, MatrixIOException;

    <T> T load(OutgoingRequest request, Reader<? extends T> reader) throws IOException,
            MatrixIOException;

    <T> T load(OutgoingRequest request, Reader<? extends T> reader, Context context) throws IOException,
            MatrixIOException;

    <T> T load(Host host, Request request, Reader<? extends T> reader) throws IOException,
            MatrixIOException;

    <T> T load(Host host, Request request, Reader<? extends T> reader, Context context) throws IOException,
            MatrixIOException;
}
