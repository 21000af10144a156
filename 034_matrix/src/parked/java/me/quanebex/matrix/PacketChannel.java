package me.quanebex.matrix;

import java.nio.ByteBuffer;

/**
 * Exposes readiness, open/closed and read/write state separately, so callers may need to check
 * more than one flag.
 */
public interface PacketChannel {

	boolean isReady();

	boolean isOpen();

	PacketInput getInput();

	ByteBuffer getByteBuffer();

	boolean isClosed();

	void attach(PacketChannel channel);

	boolean isWritable();

	boolean isReadable();
}
