package me.quanebex.matrix;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The texts of messages.yml: the prefix of every message, the alert line and the replacements applied to the
 * punishment commands of the checks file.
 */
public class Messages {
    public static String prefix = "";
    public static String alertFormat = "";
    public static Map<String, String> replacements = new LinkedHashMap<>();
    /** The reason a kicked player who logs in again too soon is refused with. */
    public static String kickCooldownMessage = "";

    public static void load() {
        YamlConfiguration configuration = new ConfigFile("messages.yml").getConfiguration();
        prefix = color(configuration.getString("prefix", ""));
        alertFormat = color(configuration.getString("alert", ""));
        kickCooldownMessage = color(configuration.getString("kick-cooldown", ""));
        replacements = new LinkedHashMap<>();
        ConfigurationSection section = configuration.getConfigurationSection("replacements");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                replacements.put(key, color(section.getString(key)));
            }
        }
    }

    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
