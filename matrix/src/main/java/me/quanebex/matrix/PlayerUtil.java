package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Helpers about players.
 */
public class PlayerUtil {
    /** Builds the online players' data anew, so their checks take up settings just loaded. */
    public static void refresh() {
        if (Matrix.getInstance().getPlayerDataManager() != null) {
            Matrix.getInstance().getPlayerDataManager().reloadAllPlayers();
        }
    }

    /** A solid block right under the player's feet, anywhere below the 0.6 wide box. */
    public static boolean isOnGround(Player player) {
        Location location = player.getLocation();
        for (double dx = -0.3; dx <= 0.3; dx += 0.6) {
            for (double dz = -0.3; dz <= 0.3; dz += 0.6) {
                Block below = location.clone().add(dx, -0.001, dz).getBlock();
                if (below.getType().isSolid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The item in the player's main hand, none when it is empty. */
    public static Optional<ItemStack> getHeldItem(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        return item == null || item.getType() == Material.AIR ? Optional.empty() : Optional.of(item);
    }

    /** The level of the effect the player has (amplifier 0 is level 1), 0 without it. */
    public static int getPotionLevel(Player player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        return effect == null ? 0 : effect.getAmplifier() + 1;
    }

    /** The online players in the location's world within eight blocks of it. */
    public static List<Player> getNearbyPlayers(Location location) {
        List<Player> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(location.getWorld()) && player.getLocation().distanceSquared(location) <= 64) {
                players.add(player);
            }
        }
        return players;
    }
}
