/*
 * Declares callbacks that take a Connection, and most also a Request, and produce sessions,
 * responses, streams or metadata, plus a validity check.
 */
package matrix;

public interface ExchangeHandler {
    
    Result createSession(Connection connection, Request request) throws MatrixException;
    boolean isValid(Connection connection, Request request);
    Response createResponse(Connection connection, Request request) throws MatrixException;

    Session createStream(Connection connection, Request request) throws MatrixException;
    MetadataStream createMetadata(Connection connection) throws MatrixException;

}
