package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

import org.bukkit.entity.Player;

/**
 * Tells packets apart, and sends the packets the checks make to a player.
 */
public class PacketSender {
    /** Sends a packet the server made to the player, through ProtocolLib (the sending listeners see it too). */
    public static void sendPacket(Player player, PacketContainer packet) {
        ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
    }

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

    /** The move packets that carry a position. */
    public static boolean isPositionPacket(PacketType type) {
        return type == PacketType.Play.Client.POSITION || type == PacketType.Play.Client.POSITION_LOOK;
    }

    /** A use-entity packet that attacks the entity. */
    public static boolean isAttack(PacketContainer packet) {
        return packet.getEntityUseActions().readSafely(0) == EnumWrappers.EntityUseAction.ATTACK;
    }

    /**
     * The packets of a right click with the held item: using it (BLOCK_PLACE; on 1.8 also placing it on a block) and,
     * from 1.9 on, using it on a block (USE_ITEM).
     */
    public static boolean isActionPacket(PacketType type) {
        return type == PacketType.Play.Client.BLOCK_PLACE || type == PacketType.Play.Client.USE_ITEM;
    }

    /**
     * The client command a client up to 1.11 sends when its player opens the own inventory, which the server sees no
     * other way (the window is the client's).
     */
    public static boolean isTrackedPacket(PacketType type, PacketContainer packet) {
        return type == PacketType.Play.Client.CLIENT_COMMAND
                && packet.getClientCommands().readSafely(0) == EnumWrappers.ClientCommand.OPEN_INVENTORY_ACHIEVEMENT;
    }

    /** The first action of an entity-action packet. */
    public static EnumWrappers.PlayerAction firstAction(StructureModifier<EnumWrappers.PlayerAction> actions) {
        return actions.readSafely(0);
    }
}
