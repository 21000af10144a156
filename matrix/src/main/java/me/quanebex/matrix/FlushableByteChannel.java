/*
 * A ByteChannel that adds a buffer-processing step, an explicit flush, and queries for encryption,
 * readiness and closing state.
 */
package me.quanebex.matrix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

public interface FlushableByteChannel extends ByteChannel {

    int process(ByteBuffer buffer) throws IOException;

    void flush() throws IOException;

    boolean isEncrypted();

    boolean isReady();

    boolean isClosing();
}
