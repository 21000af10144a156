// Stand-in for ProtocolLib (com.comphenix.protocol.events.PacketAdapter): a listener for the packet types it names.
package com.comphenix.protocol.events;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.PacketType;

public abstract class PacketAdapter implements PacketListener {
    protected Plugin plugin;
    private final ListenerPriority priority;
    private final Set<PacketType> sending = new LinkedHashSet<>();
    private final Set<PacketType> receiving = new LinkedHashSet<>();

    public PacketAdapter(AdapterParameteters params) {
        this(params.plugin, params.priority, params.types);
    }

    public PacketAdapter(Plugin plugin, PacketType... types) {
        this(plugin, ListenerPriority.NORMAL, types);
    }

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this(plugin, priority, Arrays.asList(types));
    }

    public PacketAdapter(Plugin plugin, ListenerPriority priority, Iterable<? extends PacketType> types) {
        this.plugin = plugin;
        this.priority = priority;
        for (PacketType type : types) {
            (type.isServer() ? sending : receiving).add(type);
        }
    }

    public static AdapterParameteters params(Plugin plugin, PacketType... types) {
        AdapterParameteters params = new AdapterParameteters();
        params.plugin = plugin;
        params.types = Arrays.asList(types);
        return params;
    }

    /** What a listener is made from: its plug-in, priority and packet types. */
    public static class AdapterParameteters {
        private Plugin plugin;
        private ListenerPriority priority = ListenerPriority.NORMAL;
        private Iterable<? extends PacketType> types;

        public AdapterParameteters optionAsync() {
            return this;
        }
    }

    @Override
    public void onPacketSending(PacketEvent event) {
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
    }

    @Override
    public Set<PacketType> getSendingTypes() {
        return sending;
    }

    @Override
    public Set<PacketType> getReceivingTypes() {
        return receiving;
    }

    @Override
    public ListenerPriority getPriority() {
        return priority;
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }
}
