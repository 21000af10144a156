/*
 * Contract for a connection endpoint: it sends raw buffers, byte arrays, text, numbered packets,
 * frames or generic objects, and receives objects. It reports addresses, identifier, handler and
 * several state checks, and takes flags, options, flushing and closing.
 */
package me.quanebex.matrix;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collection;

public interface NetworkConnection {
    void sendBuffer(ByteBuffer buffer);
    void sendFrame(Opcode opcode, ByteBuffer content, boolean isFinal);
    InetSocketAddress getLocalAddress();
    void sendPacket(int id, String content);
    void sendBytes(byte[] data);
    ConnectionState getState();
    InetSocketAddress getRemoteAddress();
    void sendText(String content);
    String getIdentifier();
    void writeFrame(Frame frame);
    void close();
    ConnectionHandler getHandler();
    void broadcast(Collection<Frame> frames);
    boolean isClosed();
    void setFlags(int flag);
    void flush();
    void setOption(int optionId, String value);
    <T> void send(T t);
    boolean isActive();
    boolean isSecure();
    boolean isOpen();
    <T> T receive();
    boolean isConnected();
}
