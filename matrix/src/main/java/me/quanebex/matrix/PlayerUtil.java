package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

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

    /** The kinds of the effects. */
    public static Set<PotionEffectType> collectEffects(Collection<PotionEffect> effects) {
        Set<PotionEffectType> types = new HashSet<>();
        for (PotionEffect effect : effects) {
            types.add(effect.getType());
        }
        return types;
    }

    /** The level of Soul Speed on the player's boots, 0 without it (or before 1.16). */
    public static int getSpeedLevel(Player player) {
        ItemStack boots = player.getInventory().getBoots();
        Enchantment soulSpeed = Enchantment.getByName("SOUL_SPEED");
        return boots == null || soulSpeed == null ? 0 : boots.getEnchantmentLevel(soulSpeed);
    }

    /** The player's box touches a boat or a shulker. */
    public static boolean hasEntityCollision(Player player) {
        return PlayerEnvironment.isNearBoatOrShulker(player.getLocation());
    }

    /** Nothing solid under the location down to the bottom of the world: below is the void. */
    public static boolean isInAir(Location location) {
        return groundBelow(location) == null;
    }

    /** Moves the player down onto the ground under them, or sends them falling where there is none. */
    public static void pullDown(Player player) {
        Location ground = groundBelow(player.getLocation());
        if (ground != null) {
            player.teleport(ground);
        } else {
            player.setVelocity(new Vector(0, -3.92, 0));
        }
    }

    /** Puts the player back on the ground under them, with the fall damage of the drop when asked. */
    public static void setBack(Player player, boolean damage) {
        Location ground = groundBelow(player.getLocation());
        if (ground == null) {
            pullDown(player);
            return;
        }
        double drop = player.getLocation().getY() - ground.getY();
        player.teleport(ground);
        if (damage && drop > 3) {
            player.damage(drop - 3);
        }
    }

    /** The player drives the vehicle (is its first passenger) and moves by the game's rules, not by flying. */
    public static boolean shouldCheck(Player player, Vehicle vehicle) {
        return player.equals(vehicle.getPassenger()) && !player.isFlying() && !player.getAllowFlight();
    }

    /** Stops what slows the player down: sneaking and the item in use. */
    public static void resetState(Player player) {
        player.setSneaking(false);
        if (Matrix.getInstance().getNmsManager().getVisitor() != null) {
            Matrix.getInstance().getNmsManager().getVisitor().cleanUsingItems(player);
        }
    }

    public static void setSneak(Player player, boolean sneak) {
        player.setSneaking(sneak);
    }

    // The top of the highest solid block under the location, at the same x and z, or null
    private static Location groundBelow(Location location) {
        for (int y = location.getBlockY(); y >= 0; y--) {
            Block block = location.getWorld().getBlockAt(location.getBlockX(), y, location.getBlockZ());
            if (block.getType().isSolid() && y + 1 <= location.getY()) {
                Location ground = location.clone();
                ground.setY(y + 1);
                return ground;
            }
        }
        return null;
    }

    /**
     * How fast the player may walk: the value of the movement speed attribute (sprinting and speed effects included),
     * which the server has from 1.9 on.
     */
    public static double getSpeed(Player player) {
        return player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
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
