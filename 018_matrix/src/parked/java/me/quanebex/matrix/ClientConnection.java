/*
 * Declares the operations on one connection: sending objects, bytes, buffers, text, status codes
 * and frames; broadcasting packets and flushing the queue; closing with or without a code and
 * reason; and querying addresses, state, protocol, handshake, encryption and writability.
 */
package me.quanebex.matrix;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collection;

/**
 * Represents a client connection.
 */
public interface ClientConnection {

    InetSocketAddress getRemoteAddress();

    void closeImmediately();

    <T> void sendObject(T object);

    void sendBuffer(ByteBuffer buf);

    boolean isAlive();

    void sendBytes(byte[] message);

    boolean isWritable();

    boolean isEncrypted();

    void setHandler(Packet packet);

    ClientRequest getSession();

    boolean isClosed();

    void disconnect(int code, String reason);

    <T> T getAttachment();

    void broadcast(Collection<Packet> packets);

    void sendText(String text);

    void sendStatus(int status);

    void flushQueue();

    void sendFrame(CheckType frame, ByteBuffer data, boolean last);

    void close(int code, String reason);

    boolean isHandshakeDone();

    String getProtocolName();

    ConnectionState getState();

    InetSocketAddress getLocalAddress();

}
