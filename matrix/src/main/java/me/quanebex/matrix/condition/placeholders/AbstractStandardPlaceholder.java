/*
 * Base for placeholders that replace a dash-wrapped key with a number from getStat. shouldApply
 * checks whether the input contains the key, and doSubstitution replaces every match. init does
 * nothing unless overridden.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {
    private String placeholderKey;
    private static boolean initialized;

    static {
        // initialized starts false, so needsInit returns true and the flag is set once when the
        // class loads.
        if (needsInit()) {
            setInitialized(true);
        }
    }

    @Override
    public final String doSubstitution(final String input, final Player player) {
        // replaceAll treats the key as a regular expression. With key "-tps-" and getStat
        // returning 20, the text "tps: -tps-" becomes "tps: 20.0".
        return input.replaceAll(this.placeholderKey, Double.toString(this.getStat(player)));
    }

    public abstract double getStat(final Player player);

    @Override
    public final boolean shouldApply(final String input) {
        return input.contains(this.placeholderKey);
    }

    @Override
    public void init(final Plugin plugin) {
    }

    public AbstractStandardPlaceholder(final String placeholderKey) {
        this.placeholderKey = '-' + placeholderKey + '-';
    }

    public static void setInitialized(final boolean initialized) {
        AbstractStandardPlaceholder.initialized = initialized;
    }

    public static boolean isInitialized() {
        return AbstractStandardPlaceholder.initialized;
    }

    public static boolean needsInit() {
        boolean b = isInitialized();
        try {
            if (!b) {
                b = true;
            } else {
                b = false;
            }
        } catch (final RuntimeException ex) {
            throw unwrap(ex);
        }
        return b;
    }

    private static RuntimeException unwrap(final RuntimeException ex) {
        return ex;
    }
}
