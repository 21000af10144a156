package me.quanebex.matrix;

import org.bukkit.entity.Player;

/**
 * Sizes of a player's body.
 */
public class NukkitMath {
    /** 1.8 blocks; a sneaking player is 1.65 on servers from 1.9 and 1.5 from 1.14. */
    public static double getPlayerHeight(Player player) {
        if (!player.isSneaking() || ServerVersion.getMinorVersion() < 9) {
            return 1.8;
        }
        return ServerVersion.getMinorVersion() >= 14 ? 1.5 : 1.65;
    }
}
