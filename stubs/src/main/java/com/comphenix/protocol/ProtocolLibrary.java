// Stand-in for ProtocolLib (com.comphenix.protocol.ProtocolLibrary): the packet manager of the running stand-in
// server. Packets a plug-in sends pass the sending listeners and then show in the output as "[packet NAME] TYPE
// fields"; packets of the client (the console's player lines) pass the receiving listeners before the server acts. A
// client answers a transaction the server sends unconfirmed with its own transaction of the same window and number,
// as the game's client does.
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

public final class ProtocolLibrary {
    private static Manager manager;

    private ProtocolLibrary() {
    }

    public static synchronized ProtocolManager getProtocolManager() {
        if (manager == null || manager.server != Bukkit.getServer()) {
            manager = new Manager(Bukkit.getServer());
        }
        return manager;
    }

    /** Hands a client's packet to the receiving listeners; false when one cancelled it. */
    public static boolean receive(Player sender, PacketContainer packet) {
        return ((Manager) getProtocolManager()).deliver(sender, packet, false);
    }

    private static final class Manager implements ProtocolManager {
        private final Server server;
        private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();

        Manager(Server server) {
            this.server = server;
        }

        @Override
        public void addPacketListener(PacketListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removePacketListener(PacketListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void removePacketListeners(Plugin plugin) {
            listeners.removeIf(l -> l.getPlugin() == plugin);
        }

        @Override
        public PacketContainer createPacket(PacketType type) {
            return new PacketContainer(type);
        }

        /** The stand-in's clients speak the server's own protocol, 1.12.2's. */
        @Override
        public int getProtocolVersion(Player player) {
            return 340;
        }

        @Override
        public void sendServerPacket(Player receiver, PacketContainer packet) {
            if (deliver(receiver, packet, true)) {
                ((org.bukkit.craftbukkit.v1_12_R1.CraftServer) server).out("[packet " + receiver.getName() + "] " + packet);
                if (packet.getType() == PacketType.Play.Server.TRANSACTION && !packet.getBooleans().read(0)) {
                    PacketContainer answer = new PacketContainer(PacketType.Play.Client.TRANSACTION);
                    answer.getIntegers().write(0, packet.getIntegers().read(0));
                    answer.getShorts().write(0, packet.getShorts().read(0));
                    answer.getBooleans().write(0, true);
                    deliver(receiver, answer, false);
                }
            }
        }

        boolean deliver(Player player, PacketContainer packet, boolean serverPacket) {
            PacketEvent event = new PacketEvent(packet, player, serverPacket);
            List<PacketListener> ordered = new ArrayList<>(listeners);
            ordered.sort(Comparator.comparing(PacketListener::getPriority));
            for (PacketListener listener : ordered) {
                if (!(serverPacket ? listener.getSendingTypes() : listener.getReceivingTypes()).contains(packet.getType())
                        || !listener.getPlugin().isEnabled()) {
                    continue;
                }
                try {
                    if (serverPacket) {
                        listener.onPacketSending(event);
                    } else {
                        listener.onPacketReceiving(event);
                    }
                } catch (Throwable t) {
                    server.getLogger().log(Level.SEVERE, "[ProtocolLib] Unhandled exception occurred in " + listener.getClass().getName(), t);
                }
            }
            return !event.isCancelled();
        }
    }
}
