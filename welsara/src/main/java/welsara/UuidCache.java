package welsara;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * What the Bukkit server knows of players who may not be online.
 */
final class UuidCache {
    static final UuidCache instance = new UuidCache();

    private UuidCache() {
    }

    /** The plugin of that name, when the server has it. */
    public Object fetchHost(String name) {
        return WelsaRaCore.instance.findPlugin(name);
    }

    // Whether the player holds the exempt permission of the kind; only known while he is online
    public boolean checkCached(Platform plugin, String name, UUID uuid, String typeKey, Object host, ConfigService config) {
        Object player = WelsaRaCore.instance.getPlayer(uuid);
        boolean exempt = player != null && ((Player) player).hasPermission("welsara.exempt." + typeKey);
        config.log((byte) 5, name + " exempt from " + typeKey + ": " + exempt);
        return exempt;
    }

    public String getCachedName(Object uuid) {
        UUID id = uuid instanceof UUID ? (UUID) uuid : UUID.fromString(String.valueOf(uuid));
        return ((OfflinePlayer) WelsaRaCore.instance.getOfflinePlayer(id)).getName();
    }

    public String getCachedHost(Object uuid) {
        UUID id = uuid instanceof UUID ? (UUID) uuid : UUID.fromString(String.valueOf(uuid));
        Object player = WelsaRaCore.instance.getPlayer(id);
        if (player == null || ((Player) player).getAddress() == null) {
            return null;
        }
        return ((Player) player).getAddress().getAddress().getHostAddress();
    }

    public String getStatus() {
        return WelsaRaCore.instance.isOnlineMode() ? "online" : "offline";
    }

    // Changing a player's skin needs a server that can; this one cannot
    public boolean apply(Object player, String property, String skin) {
        return false;
    }
}
