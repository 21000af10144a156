// Stand-in for ProtocolLib (com.comphenix.protocol.events.PacketEvent): a packet on its way to or from a player.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

import com.comphenix.protocol.PacketType;

public class PacketEvent implements Cancellable {
    private final Player player;
    private final boolean serverPacket;
    private PacketContainer packet;
    private boolean cancel;

    public PacketEvent(PacketContainer packet, Player player, boolean serverPacket) {
        this.packet = packet;
        this.player = player;
        this.serverPacket = serverPacket;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public void setPacket(PacketContainer packet) {
        this.packet = packet;
    }

    public PacketType getPacketType() {
        return packet.getType();
    }

    public Player getPlayer() {
        return player;
    }

    /** The players here are always real ones, never the temporary player of a login. */
    public boolean isPlayerTemporary() {
        return false;
    }

    public boolean isServerPacket() {
        return serverPacket;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
