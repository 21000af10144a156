/*
 * Callback contract for events on a PacketChannel. It covers connecting, disconnecting, kicks,
 * status changes and errors, incoming bytes, text and frames, and outgoing sends. It also covers
 * address lookups and the resolve, request and join steps. Only resolve, onRequest and onJoin may
 * fail with CodedException2.
 */
package me.quanebex.matrix;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface ConnectionListener {

    void onPacket(PacketChannel channel, Labeled packet);

    /**
     * Returns the MutableExpression chosen for the given SessionOption and Emitter on this
     * channel.
     */
    MutableExpression resolve(PacketChannel channel, SessionOption tag, Emitter emitter)
            throws CodedException2;

    void onRequest(PacketChannel channel, Emitter emitter, SessionResponse tag) throws CodedException2;

    void onJoin(PacketChannel channel, Emitter emitter) throws CodedException2;

    void onConnect(PacketChannel channel);

    void onDisconnect(PacketChannel channel, int code, String reason, boolean remote);

    InetSocketAddress getRemoteAddress(PacketChannel channel);

    InetSocketAddress getAddress(PacketChannel channel);

    void onData(PacketChannel channel, ByteBuffer data);

    void onText(PacketChannel channel, String text);

    void onFrame(PacketChannel channel, PacketListener message);

    void onSend(PacketChannel channel, PacketListener subject);

    void onStatus(PacketChannel channel, int code, String reason, boolean approved);

    void onKick(PacketChannel channel, int code, String message);

    void onError(PacketChannel channel, Exception ex);
}
