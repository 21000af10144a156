/*
 * Implements a placeholder whose token is the constructor key wrapped in hyphens; strings
 * containing it get every occurrence replaced with a per-player number that subclasses compute in
 * getStat.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {
    private String key;

    @Override
    public void init(Plugin plugin) {}

    public AbstractStandardPlaceholder(String key) {
        // For example, key "kills" becomes the token "-kills-".
        this.key = '-' + key + '-';
    }

    @Override
    public final boolean shouldApply(String str) {
        return str.contains(key);
    }

    @Override
    public final String doSubstitution(String str, Player player) {
        // replaceAll reads the token as a regular expression, and Double.toString renders a stat
        // of 3 as "3.0".
        return str.replaceAll(key, Double.toString(getStat(player)));
    }

    public abstract double getStat(Player player);

    private static String[] buffer = null;

    static {
        if (getBuffer() != null) {
            setBuffer(new String[4]);
        }
    }

    public static void setBuffer(String[] buffer) {
        AbstractStandardPlaceholder.buffer = buffer;
    }

    public static String[] getBuffer() {
        return buffer;
    }
}
