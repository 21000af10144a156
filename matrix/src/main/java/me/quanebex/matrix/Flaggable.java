/*
 * Packet-level and movement hooks with no-op defaults. The three boolean packet hooks return false
 * unless overridden, and what that result means is left to the code that calls them.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public interface Flaggable {
    default boolean onPacketReceiving(PacketType packetType, PacketContainer packetContainer) {
        return false;
    }

    default boolean onPacketEvent(PacketType packetType, PacketContainer packetContainer, PacketEvent event) {
        return false;
    }

    default void onRotation(PacketType packetType, float yaw, float pitch) {

    }

    default boolean onPacketSending(PacketType packetType, PacketContainer packetContainer) {
        return false;
    }

    /**
     * Extends the move hook with on-ground flags for both the start and the end of the move.
     */
    default void onGroundMove(PlayerMoveEvent event, Location from, Location to, boolean fromGround, boolean toGround) {

    }

    default void onEntityAction(int entityId) {

    }
}
