/*
 * Contract for one network connection to a remote address. It covers state queries, a generic
 * attachment slot, and sends of strings, codes, packets, raw bytes, buffers and frames, along with
 * kick, disconnect and flush.
 */
package me.quanebex.matrix;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collection;

public interface Connection
{
    boolean isClosed();

    boolean isEncrypted();

    String getName();

    <T> T getAttachment();

    boolean isCompressed();

    <T> void setAttachment(final T p0);

    boolean isAlive();

    boolean isOpen();

    Protocol getProtocol();

    InetSocketAddress getRemoteAddress();

    void sendMessage(final String p0);

    void sendPacket(final Packet p0);

    void sendCodeWithMessage(final int p0, final String p1);

    void sendBytes(final byte[] p0);

    InetSocketAddress getLocalAddress();

    void sendPackets(final Collection<Packet> p0);

    void kick(final int p0, final String p1);

    void disconnect();

    Header getHandler();

    void sendCode(final int p0);

    void sendFrame(final ProtocolConstants p0, final ByteBuffer p1, final boolean p2);

    void sendBuffer(final ByteBuffer p0);

    void flush();
}
