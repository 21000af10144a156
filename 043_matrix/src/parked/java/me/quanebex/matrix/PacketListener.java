/*
 * Declares optional callbacks for movement, view angles and ProtocolLib packet traffic; each has
 * an empty or false-returning default, so implementers override only what they need.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Location;

public interface PacketListener {
    default void onMoveUpdate(PlayerMoveData data, Location from, Location to){
    }

    default void onLookUpdate(PacketType type, float yaw, float pitch){
    }

    default boolean onPacketSend(PacketType type, PacketContainer packet){
        return false;
    }

    default boolean onPacketReceive(PacketType type, PacketContainer packet){
        return false;
    }

    /**
     * Unlike the other two boolean hooks, this one also receives the ProtocolLib event that wraps
     * the packet.
     */
    default boolean onPacketEvent(PacketType type, PacketContainer packet, PacketEvent event){
        return false;
    }
}
