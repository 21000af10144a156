/*
 * Plugin entry point. On enable it stores itself as the shared instance, writes the default config
 * if none exists, and registers the two command executors.
 */
package ru.garnoro.broadcast;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private static Main instance;

    public static Main getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        getLogger().info("Broadcast включен!");

        getCommand("broadcast").setExecutor(new Broadcaster());
        getCommand("permcast").setExecutor(new PermCast());
    }

    /**
     * Reads a config path and turns &-codes into colour codes.
     */
    public String getString(String path) {
        return ChatColor.translateAlternateColorCodes('&', getConfig().getString(path));
    }
}
