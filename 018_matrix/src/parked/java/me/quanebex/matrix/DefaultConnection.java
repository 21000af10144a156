/*
 * A BaseConnection bound to Channel.DEFAULT by its no-argument constructor.
 */
package me.quanebex.matrix;

public class DefaultConnection extends BaseConnection {
    public DefaultConnection() {
        super(Channel.DEFAULT);
    }
}
