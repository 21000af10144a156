package welsara;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

final class ProfileUtil {

    private ProfileUtil() {
    }

    // The name and uuid the server knows the player by
    public static Profile lookup(Mode mode, String name) {
        if (Plugins.instance.getPlugin().getPlatform() == 0) {
            OfflinePlayer player = Bukkit.getOfflinePlayer(name);
            return new Profile(player.getName() != null ? player.getName() : name, player.getUniqueId());
        }
        return new Profile(name, UUID.fromString(UuidLookup.offlineUuid(name)));
    }
}
