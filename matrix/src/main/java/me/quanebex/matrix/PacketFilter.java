package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

/**
 * Tells packets apart.
 */
public class PacketFilter {
    /** The client's move packets: with or without position and rotation. */
    public static boolean isFlyingPacket(PacketType type) {
        return type == PacketType.Play.Client.FLYING || type == PacketType.Play.Client.GROUND
                || type == PacketType.Play.Client.POSITION || type == PacketType.Play.Client.LOOK
                || type == PacketType.Play.Client.POSITION_LOOK;
    }

    /** The move packets that carry neither a position nor a rotation. */
    public static boolean isIgnored(PacketType type) {
        return type == PacketType.Play.Client.FLYING || type == PacketType.Play.Client.GROUND;
    }

    /** A use-entity packet that attacks the entity. */
    public static boolean isAttack(PacketContainer packet) {
        return packet.getEntityUseActions().readSafely(0) == EnumWrappers.EntityUseAction.ATTACK;
    }
}
