// Stand-in for ProtocolLib (com.comphenix.protocol.ProtocolManager).
package com.comphenix.protocol;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

public interface ProtocolManager {
    void addPacketListener(PacketListener listener);

    void removePacketListener(PacketListener listener);

    void removePacketListeners(Plugin plugin);

    PacketContainer createPacket(PacketType type);

    int getProtocolVersion(Player player);

    void sendServerPacket(Player receiver, PacketContainer packet);
}
