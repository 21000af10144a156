/*
 * Factory that builds a Connection from a handler and either one Header or a list of them.
 */
package me.quanebex.matrix;

import java.util.List;

public interface Connection2
{
    Connection createConnections(final AbstractHandler p0, final List<Header> p1);

    Connection createConnection(final AbstractHandler p0, final Header p1);
}
