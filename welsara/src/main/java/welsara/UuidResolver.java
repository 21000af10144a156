package welsara;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

/**
 * Names and uuids of players as the server and the database know them.
 */
final class UuidResolver {
    static final UuidResolver INSTANCE = new UuidResolver();

    private UuidResolver() {
    }

    // Whether a player of that name is online
    public String getStatus(String name) {
        Platform plugin = Plugins.instance.getPlugin();
        for (PlatformSender player : plugin.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return "online";
            }
        }
        return "offline";
    }

    public String resolveName(String name) {
        return welsara.api.PlayerProvider.get().provide(name);
    }

    // Uuids made from a name alone (offline mode) do not tell who the player is
    public boolean isUndetermined(String uuid) {
        try {
            return UUID.fromString(uuid).version() == 3;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    // The name the server knows for the uuid, if any
    public String lookupName(String uuid) {
        if (Plugins.instance.getPlugin().getPlatform() != 0) {
            return null;
        }
        return ((OfflinePlayer) WelsaRaCore.instance.getOfflinePlayer(UUID.fromString(uuid))).getName();
    }
}
