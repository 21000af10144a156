/*
 * Combines DataSink and MessageChannel and adds a method that sends a notice string.
 */
package me.quanebex.matrix;

public interface MessageSender extends DataSink, MessageChannel
{
    void sendNotice(final String p0);
}
