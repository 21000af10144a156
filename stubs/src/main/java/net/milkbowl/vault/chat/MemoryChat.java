// Stand-in for a chat plug-in behind Vault: prefixes and groups kept in memory by player id, each player starting with
// an empty prefix and no group; the stand-in server registers it as the Chat service. They are set only through
// setPlayerPrefix and setPlayerGroups (a test's own call, or the console lines "@NAME prefix TEXT" and
// "@NAME groups GROUP...").
package net.milkbowl.vault.chat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class MemoryChat extends Chat {
    private final Map<UUID, String> prefixes = new ConcurrentHashMap<>();
    private final Map<UUID, String[]> groups = new ConcurrentHashMap<>();

    public void setPlayerPrefix(OfflinePlayer player, String prefix) {
        prefixes.put(player.getUniqueId(), prefix);
    }

    public void setPlayerGroups(OfflinePlayer player, String... groups) {
        this.groups.put(player.getUniqueId(), groups.clone());
    }

    @Override
    public String getPlayerPrefix(Player player) {
        return prefixes.getOrDefault(player.getUniqueId(), "");
    }

    @Override
    public String[] getPlayerGroups(Player player) {
        return groups.getOrDefault(player.getUniqueId(), new String[0]).clone();
    }
}
