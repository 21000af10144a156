/*
 * Callbacks a handler supplies for events on a Connection: connect, incoming data, text, frames,
 * codes and requests, errors and close. It also covers two address lookups and opening a channel
 * that yields a ShortNamedTarget.
 */
package me.quanebex.matrix;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface PacketHandler {
    void handleRequest(Connection param0, int param1, String param2, boolean param3);

    void onData(Connection param0, ByteBuffer param1);

    void onText(Connection param0, String param1);

    void onCode(Connection param0, int param1, String param2);

    /**
     * onPacket, onRequest and openChannel are the only methods here declared to throw the checked
     * HandlerException to their caller.
     */
    void onPacket(Connection param0, Request param1) throws HandlerException;

    void onEvent(Connection param0, Frame param1);

    InetSocketAddress getRemoteAddress(Connection param0);

    void onRequest(Connection param0, Request param1, Response param2) throws HandlerException;

    void onConnect(Connection param0);

    ShortNamedTarget openChannel(Connection param0, Protocol param1, Request param2) throws HandlerException;

    void onError(Connection param0, Exception param1);

    void onClose(Connection param0, SessionData param1);

    InetSocketAddress getSocketAddress(Connection param0);

    void onAck(Connection param0, Frame param1);

    void onNotify(Connection param0, int param1, String param2, boolean param3);
}
