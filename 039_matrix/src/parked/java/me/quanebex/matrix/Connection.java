/*
 * Contract for a connection's open, closed, ready, valid and readable checks, its buffer and its
 * link to a peer.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

public interface Connection {
   boolean isOpen();

   boolean isClosed();

   CheckType getState();

   void setPeer(Connection peer);

   ByteBuffer getBuffer();

   boolean isReady();

   boolean isValid();

   boolean isReadable();
}
