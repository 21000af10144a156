/*
 * Contract for sending and flushing packets, registering and unregistering packet callbacks, name
 * and address queries, and copying; send and unregister may throw CodedException.
 */
package me.quanebex.matrix;

/**
 * 连接接口。
 */
public interface Connection {
    void send(Packet stream) throws CodedException;

    void flush();

    void register(Packet callback);

    String getLabel();

    String getAddress();

    boolean hasName(String address);

    boolean isValid(String name);

    /**
     * 创建连接的副本。
     *
     * @return 连接副本
     */
    Connection copy();

    void unregister(Packet callback) throws CodedException;

    @Override
    String toString();
}
