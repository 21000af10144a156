package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Every method has a no-op default, so an implementation overrides only the callbacks it needs.
 */
public interface ViolationHandler {
    /**
     * Handle PacketEvent
     *
     * @param type   packet type
     * @param packet Packet Object
     * @param event  the original PacketEvent
     * @return if handled this event
     */
    default boolean handlePacketEvent(PacketType type, PacketContainer packet, PacketEvent event) {
        // Returning false reports the event as not handled.
        return false;
    }

    /**
     * Handle Rotation
     *
     * @param type  packet type
     * @param yaw   player yaw
     * @param pitch player pitch
     */
    default void onRotation(PacketType type, float yaw, float pitch) {
        return;
    }

    /**
     * Handle a packet
     *
     * @param type packet type
     * @param packet packet object
     * @return false by default
     */
    default boolean onPacketReceiving(PacketType type, PacketContainer packet) {
        // The default false means the incoming packet was not acted on.
        return false;
    }

    /**
     * Handle a packet
     *
     * @param type packet type
     * @param packet packet object
     * @return false by default
     */
    default boolean onPacketSending(PacketType type, PacketContainer packet) {
        // The default false means the outgoing packet was not acted on.
        return false;
    }

    /**
     * Handle Detailed movement
     *
     * @param event      PlayerMoveEvent
     * @param from       From position
     * @param to         To position
     * @param fromGround onGround of old position
     * @param toGround   onGround of current position
     */
    default void onPlayerMoveDetailed(final PlayerMoveEvent event, final Location from, final Location to, final boolean fromGround, final boolean toGround) {
        // fromGround and toGround carry the on-ground state of each position with the event.
        return;
    }

    /**
     * Handle Attack event
     *
     * @param entityId attacked entity id
     */
    default void onAttack(int entityId) {
        return;
    }
}
