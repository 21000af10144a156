package me.quanebex.matrix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * Also inherits read, write, isOpen and close from ByteChannel.
 */
public interface ByteStream extends ByteChannel {

	boolean hasData();

	boolean isFinished();

	int readInto(ByteBuffer target) throws IOException;

	boolean isAvailable();

	void flushBuffer() throws IOException;
}
