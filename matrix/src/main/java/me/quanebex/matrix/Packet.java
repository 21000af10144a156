/*
 * Buffered unit with state flags, a check type, and handling of another packet.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

public interface Packet {
   boolean isValid();

   CheckType getType();

   boolean isEncrypted();

   boolean isReady();

   boolean isClosed();

   boolean isHandled();

   void handle(Packet other);

   ByteBuffer getBuffer();
}
