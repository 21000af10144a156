/*
 * Declares flag queries, a channel type, a byte buffer, and copying state from another Context.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

public interface Context {
    boolean isActive();
    boolean isMonitored();
    ConfigType getChannel();
    boolean isVerbose();
    boolean isBypassing();
    ByteBuffer getBuffer();
    void copyFrom(Context other);
    boolean isReady();
}
