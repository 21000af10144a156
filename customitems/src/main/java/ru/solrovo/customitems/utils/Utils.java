package ru.solrovo.customitems.utils;

import java.util.List;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Utils {

    private static FileConfiguration config;

    public static void reloadConfig() {
        config = Config.getFile("config.yml");
    }

    public static FileConfiguration getConfig() {
        return config;
    }

    public static String getString(String path) {
        return config.getString(path);
    }

    public static int getInt(String path) {
        return config.getInt(path);
    }

    public static List<String> getStringList(String path) {
        return config.getStringList(path);
    }

    public static String getMessage(String name) {
        return config.getString("messages." + name);
    }

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /** Breaks the blocks within the radius around the location (the centre itself is the broken block) where the player may build. */
    public static void nearBlocks(Location location, int radius, Player player) {
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    Block block = location.getWorld().getBlockAt(location.getBlockX() + x, location.getBlockY() + y, location.getBlockZ() + z);
                    if (block.getType() == Material.BEDROCK || !WorldGuardPlugin.inst().canBuild(player, block)) continue;
                    block.breakNaturally();
                }
            }
        }
    }

    public static void giveItem(Player player, ItemStack item) {
        player.getInventory().addItem(item);
    }

    public static boolean isBlacklistBlock(Material material) {
        return getStringList("blacklist").stream().anyMatch(x -> x.equalsIgnoreCase(material.name()));
    }
}
