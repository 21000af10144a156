/*
 * Builds a NetworkConnection for a listener from one ConnectionState or a list of them.
 */
package me.quanebex.matrix;

import java.util.List;

public interface NodeFactory {
    NetworkConnection createConnection(ConnectionListener listener, List<ConnectionState> states);
    NetworkConnection createConnection(ConnectionListener listener, ConnectionState state);
}
