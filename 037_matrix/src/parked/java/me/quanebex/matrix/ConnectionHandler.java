package me.quanebex.matrix;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

public interface ConnectionHandler extends ConnectionFactory {
   void flush();

   /**
    * There are two encode forms, one for a list of headers and one for a single header.
    */
   EncodedPacket encode(AbstractHandler handler, List<Header> headers);

   /**
    * May throw IOException while wrapping the socket channel for the given selection key.
    */
   ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException;

   EncodedPacket encode(AbstractHandler handler, Header header);
}
