/*
 * Byte channel contract adding readiness, end-of-stream and pending-data checks, plus flush and a
 * readInto variant of read.
 */
package me.quanebex.matrix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

public interface ExtendedChannel extends ByteChannel {
    
    boolean isReady();
    
    void flush() throws IOException;
    
    boolean isEof();

    boolean isPending();

    int readInto(ByteBuffer buffer) throws IOException;
    
}
