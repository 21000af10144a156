/*
 * A handler whose base is constructed with the SIMPLE_CHECK packet type.
 */
package me.quanebex.matrix;

public class SimpleCheck extends AbstractHandler {
    public SimpleCheck() {
        super(PacketType.SIMPLE_CHECK);
    }
}
