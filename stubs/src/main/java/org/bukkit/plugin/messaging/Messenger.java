// Stand-in for the Bukkit API (org.bukkit.plugin.messaging.Messenger): the plug-in channels a plug-in registered for
// sending plugin messages to the players' connections.
package org.bukkit.plugin.messaging;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, k -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
    }
}
