/*
 * Base handler: the message, request and frame callbacks do nothing, onEvent attaches a new
 * XorStringPacket built from the event, and onQuery returns a new LevelEntry on each call.
 */
package me.quanebex.matrix;

public abstract class DefaultHandler implements NetworkHandler2 {

    @Override
    public void onMessage(Connection2 connection, NamedItem frame) throws CodedException {

    }

    @Override
    public void onRequest(Connection2 connection, NamedItem stream, Frame frame) throws CodedException {

    }

    @Override
    public void onEvent(Connection2 connection, Connection event) {
        // Throws ClassCastException unless event is a ConnectionImpl.
        connection.setAttachment(new XorStringPacket((ConnectionImpl) event));
    }

    @Override
    public ConfigSink onQuery(Connection2 connection, ConnectionInfo frame, NamedItem stream) throws CodedException {
        return new LevelEntry();
    }

    @Override
    public void onFrame(Connection2 connection, Connection frame) {

    }


}
