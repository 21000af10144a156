package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * A placeholder for a simple, numeric stat
 * with simple string replacement
 */
public abstract class AbstractStandardPlaceholder implements Placeholder {
    static {
        if(isEnabled()){
            setEnabled(true);
        }
    }
    /**
     * The pattern to match
     */
    private String pattern;

    /**
     * Create a new placeholder with the
     * given text
     *
     * @param desc the description
     */
    public AbstractStandardPlaceholder(String desc) {
        // A description of "ping" gives the pattern "-ping-".
        this.pattern = '-' + desc + '-';
    }

    /**
     * Gets the stat to display
     * in this placeholder
     *
     * @param player the player
     *
     * @return the stat
     */
    public abstract double getStat(Player player);

    @Override
    public final boolean shouldApply(String str) {
        // This is a literal match, while doSubstitution treats the pattern as a regex.
        return str.contains(pattern);
    }

    @Override
    public final String doSubstitution(String str, Player player) {
        // A stat of 20 becomes "20.0", and every occurrence of the pattern is replaced.
        return str.replaceAll(pattern, Double.toString(getStat(player)));
    }

    @Override
    public void init(Plugin plugin) {
        //do nothing by default
    }
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        AbstractStandardPlaceholder.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }
}
