/*
 * Session contract: tags, labels, ids, permission checks, and sending, receiving and dispatching
 * PacketListener messages. send and receive may throw CodedException2.
 */
package me.quanebex.matrix;

public interface Session2 {

    boolean hasTag(String tag);

    void send(PacketListener message) throws CodedException2;

    String getLabel();

    String getId();

    void close();

    boolean isAllowed(String message);

    void receive(PacketListener message) throws CodedException2;

    Session2 duplicate();

    void dispatch(PacketListener message);

    @Override
    String toString();
}
