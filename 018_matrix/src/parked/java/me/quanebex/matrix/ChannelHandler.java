/*
 * Extends ChannelListener with packet dispatch for a session, singly or as a list, each returning
 * a DispatchResult, plus flushing and wrapping a selected socket channel as a ByteChannel.
 */
package me.quanebex.matrix;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

public interface ChannelHandler extends ChannelListener {

    DispatchResult dispatchAll(Session session, List<Packet> packets);

    DispatchResult dispatch(Session session, Packet packet);

    void flush();

    ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException;
}
