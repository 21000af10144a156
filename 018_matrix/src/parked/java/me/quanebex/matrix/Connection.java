/*
 * Declares the operations a connection offers: sending packets, bytes, buffers, text or objects,
 * querying open, ready and alive state and addresses, and reporting events and errors, with no
 * behaviour of its own.
 */
package me.quanebex.matrix;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collection;

public interface Connection {
	void disconnect();

	void sendPacket(Packet message);

	void sendBytes(byte[] message);

	String getDescription();

	/**
	 * Unlike sendByteBuffer, this takes the Channel explicitly and a flag choosing whether to
	 * flush.
	 */
	void sendBuffer(Channel channel, ByteBuffer message, boolean flush);

	void sendText(String message);

	boolean isOpen();

	boolean isClosed();

	InetSocketAddress getRemoteAddress();

	Session getSession();

	<T> void sendObject(T message);

	void flush();

	InetSocketAddress getLocalAddress();

	boolean isReady();

	boolean isConnected();

	void setTimeout(int timeout);

	void logEvent(int type, String message);

	void sendByteBuffer(ByteBuffer message);

	void reportError(int rate, String message);

	boolean isAlive();

	<T> T receive();

	void sendAll(Collection<Packet> packets);

	ConnectionOptions getOptions();

}
