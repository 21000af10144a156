package ru.solrovo.customitems.utils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.solrovo.customitems.CustomItemsPlugin;

public class Config {

    /** Reads a file of the plug-in's folder, first copying the plug-in's own copy there when it has one. */
    public static FileConfiguration getFile(String name) {
        File file = new File(CustomItemsPlugin.getPlugin().getDataFolder(), name);
        if (!file.exists() && CustomItemsPlugin.getPlugin().getResource(name) != null) {
            CustomItemsPlugin.getPlugin().saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public static void save(FileConfiguration config, String name) {
        File file = new File(CustomItemsPlugin.getPlugin().getDataFolder(), name);
        try {
            config.save(file);
        } catch (IOException e) {
            CustomItemsPlugin.getPlugin().getLogger().log(Level.SEVERE, "Could not save " + file, e);
        }
    }
}
