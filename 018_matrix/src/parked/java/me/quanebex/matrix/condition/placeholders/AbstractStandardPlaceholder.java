/*
 * Replaces a dash-wrapped key in command text with a per-player number that subclasses supply
 * through getStat. shouldApply checks for the key and doSubstitution rewrites it. The static flag
 * starts false and is set to true when the class loads.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {
    @Override
    public final boolean shouldApply(String s) {
        return s.contains(key);
    }

    @Override
    public void init(Plugin plugin) {
    }

    public abstract double getStat(Player p);

    @Override
    public final String doSubstitution(String s, Player p) {
        // Every match becomes the double's text: key "hp" with a stat of 20 turns "-hp-" into
        // "20.0". replaceAll reads the key as a regular expression.
        return s.replaceAll(key, Double.toString(getStat(p)));
    }

    public AbstractStandardPlaceholder(String key) {
        this.key = '-' + key + '-';
    }

    private String key;

    public static void setInitialized(boolean initialized) {
        AbstractStandardPlaceholder.initialized = initialized;
    }

    public static boolean getInitialized() {
        return initialized;
    }

    private static boolean initialized;

    static {
        if (assertInitialized()) {
            setInitialized(true);
        }
    }

    public static boolean assertInitialized() {
        boolean initialized = AbstractStandardPlaceholder.getInitialized();
        try {
            if (!initialized) {
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    private static RuntimeException rethrow(RuntimeException e) {
        return e;
    }
}
