/*
 * On enable, writes the default config if absent, registers the portal listener, logs a console
 * banner and publishes the static instance.
 */
package ru.obsarix.main;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import ru.obsarix.handler.PortalsHandler;

public class MainPortals extends JavaPlugin {

    private static MainPortals instance;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        Bukkit.getPluginManager().registerEvents(new PortalsHandler(),this);
        Bukkit.getConsoleSender().sendMessage("§e| §fПлагин §cnPortalsS §7& §fВерсия плагина - §a1.0");
        Bukkit.getConsoleSender().sendMessage("§e| §fРазработчик - §c§nplugin-author.example§c");
        instance = this;
    }

    /**
     * Returns null before onEnable has run.
     */
    public static MainPortals getInstance() {
        return instance;
    }
}
