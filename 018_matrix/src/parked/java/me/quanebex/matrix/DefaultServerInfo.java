/*
 * Gives a no-argument way to build a ServerInfoBase set up from ServerInfoDefaults.DEFAULT.
 */
package me.quanebex.matrix;

public class DefaultServerInfo extends ServerInfoBase {
    public DefaultServerInfo() {
        super(ServerInfoDefaults.DEFAULT);
    }
}
