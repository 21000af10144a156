/*
 * A packet whose base is constructed with the CONFIG packet type.
 */
package me.quanebex.matrix;

public class ConfigPacket extends BasePacket {
    public ConfigPacket() {
        super(PacketType.CONFIG);
    }
}
