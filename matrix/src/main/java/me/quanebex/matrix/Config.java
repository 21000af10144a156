package me.quanebex.matrix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventPriority;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The main configuration, config.yml in the plug-in's folder (written from the default in the jar when missing).
 */
public class Config {
    /** Components (the part of a check that flags) that never flag. */
    public static Set<String> disabledComponents;
    /** Violations a component adds, in place of the amount its check gives. */
    public static Map<String, Integer> componentViolations;
    /** At or below tpsThreshold, the lag-sensitive checks add no violations. */
    public static boolean tpsCheckEnabled;
    public static double tpsThreshold;
    /** A gap between two server ticks longer than this many milliseconds counts as lag. */
    public static long lagThreshold;
    /** Alerts are also written to the alert log. */
    public static boolean logAlerts;
    /** Priorities for the check listener's handlers, by the simple name of the event class they handle. */
    public static Map<String, EventPriority> eventPriorities = new HashMap<>();
    /** The licence the licence server is asked about. */
    public static String licenseUser;
    public static String licenseKey;
    /** Violations of the KILLAURA family are cancelled before they alert or count. */
    public static boolean cancelKillAuraViolations;
    /** Seconds a kicked player must wait before logging in again. */
    public static int kickCooldownSeconds;

    private static YamlConfiguration configuration;

    /** The whole file, for the settings the checks read themselves. */
    public static YamlConfiguration getConfiguration() {
        return configuration;
    }

    public static void load() {
        configuration = new ConfigFile("config.yml").getConfiguration();
        disabledComponents = new HashSet<>(configuration.getStringList("disabled-components"));
        componentViolations = new HashMap<>();
        ConfigurationSection violations = configuration.getConfigurationSection("component-violations");
        if (violations != null) {
            for (String component : violations.getKeys(false)) {
                componentViolations.put(component, violations.getInt(component));
            }
        }
        tpsCheckEnabled = configuration.getBoolean("tps-check.enabled", true);
        tpsThreshold = configuration.getDouble("tps-check.threshold", 17.0);
        lagThreshold = configuration.getLong("tps-check.lag-threshold", 250);
        logAlerts = configuration.getBoolean("log-alerts", true);
        eventPriorities = new HashMap<>();
        ConfigurationSection priorities = configuration.getConfigurationSection("event-priorities");
        if (priorities != null) {
            for (String event : priorities.getKeys(false)) {
                eventPriorities.put(event, EventPriority.valueOf(priorities.getString(event).toUpperCase()));
            }
        }
        licenseUser = configuration.getString("license.user", "");
        licenseKey = configuration.getString("license.key", "");
        cancelKillAuraViolations = configuration.getBoolean("cancel-killaura-violations", false);
        kickCooldownSeconds = configuration.getInt("kick-cooldown", 5);
    }
}
