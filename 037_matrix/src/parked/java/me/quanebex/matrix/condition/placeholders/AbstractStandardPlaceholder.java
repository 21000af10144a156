/*
 * Base for placeholders that replace a dash-wrapped key in text with a numeric per-player value.
 * Subclasses supply the key and getStat; shouldApply checks for the key, and doSubstitution swaps
 * each occurrence for the value written by Double.toString.
 */
package me.quanebex.matrix.condition.placeholders;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {

    @Getter
    @Setter
    private static boolean initialized = true;
    private String placeholderKey;
    public AbstractStandardPlaceholder(String placeholderKey) {
        // For example, the key "ping" is stored as "-ping-".
        this.placeholderKey = "-" + placeholderKey + "-";
    }

    @Override
    public void init(Plugin plugin) {

    }

    @Override
    public final boolean shouldApply(String format) {
        return format.contains(placeholderKey);
    }

    public abstract double getStat(Player player);

    @Override
    public final String doSubstitution(String subtitle, Player player) {
        return subtitle.replaceAll(placeholderKey, Double.toString(getStat(player)));
    }
}
