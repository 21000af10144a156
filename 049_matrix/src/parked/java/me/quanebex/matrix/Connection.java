/*
 * Declares a named, identified connection with an optional parent and a listener Context, which
 * sends and receives packets as Context objects and may throw BaseException.
 */
package me.quanebex.matrix;

public interface Connection {

    String getName();
    
    boolean accepts(String name);

    void close();

    String getId();
    
    void setListener(Context listener);

    void sendPacket(Context outgoing) throws BaseException;

    void receivePacket(Context incoming) throws BaseException;

    boolean matches(String connectionId);

    @Override
    String toString();

    Connection getParent();
}
