/*
 * Callback hooks for packet, look, movement and entity-removal events, each with a default that
 * does nothing or returns false, so an implementation overrides only the hooks it needs.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public interface ViolationSource {

  default boolean onPacketReceiving(PacketType type, PacketContainer content) {
    return false;
  }

  default boolean onPacketEvent(PacketType type, PacketContainer content, PacketEvent event) {
    return false;
  }

  default void onLook(PacketType type, float yaw, float pitch) {}

  default boolean onPacketSend(PacketType type, PacketContainer content) {
    return false;
  }

  default void onPlayerMove(PlayerMoveEvent e, Location from, Location to, boolean fromGround, boolean toGround) {}

  /**
   * Only the numeric id is passed, so implementations look up the entity by id.
   */
  default void onEntityRemoved(int entityId) {}

}
