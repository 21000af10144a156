/*
 * Extends BaseHandler with building a Session from one packet or a list of packets, resetting
 * state, and wrapping an accepted SocketChannel and its selection key as a ByteChannel, which may
 * fail with IOException.
 */
package me.quanebex.matrix;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

public interface NetworkHandler extends BaseHandler {
    Session createSession(DefaultHandler handler, List<Packet> packet);
    Session createSessionFor(DefaultHandler handler, Packet packet);
    void reset();
    ByteChannel acceptChannel(SocketChannel channel, SelectionKey key) throws IOException;
}
