package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * A {@link Placeholder} which follow the style of "-placeholder-".
 */
public abstract class AbstractStandardPlaceholder implements Placeholder {
    
    /**
     * The placeholder text which will be search for replacement.
     */
    private String placeholderKey;

    /**
     * Get the stat to replace the built in placeholder.
     *
     * @param player The player which the placeholder will be applied on.
     * @return The stat except the placeholder will be parsed in the end.
     */
    public abstract double getStat(final Player player);
    
    /**
     * Do the substitution where it will be applied to here.
     *
     * @param str The string input to the placeholder.
     * @param player The player which the placeholder will be applied on.
     * @return The result (a usual effect from {@link String#replaceAll(String, String)}).
     */
    @Override
    public final String doSubstitution(String str, final Player player) {
        // The key is matched as a regular expression, while shouldApply matches it literally.
        // Double.toString never yields '$' or '\', so the replacement text is inserted as is; a
        // stat of 20 becomes "20.0".
        return str.replaceAll(this.placeholderKey, Double.toString(this.getStat(player)));
    }

    /**
     * Super constructor, set up the placeholder for where it will search.
     * @param placeholder The placeholder text.
     */
    public AbstractStandardPlaceholder(final String placeholder) {
        // For example, "health" gives the key "-health-".
        placeholderKey = "-" + placeholder + "-";
    }

    /**
     * Initialization, if the method is ran then in turn the placeholder is loaded
     * and effective.
     *
     * @param plugin The plugin instance.
     */
    @Override
    public void init(Plugin plugin) { }
    /**
     * A determination if such placeholder should be applied. This can boost
     * performance in most cases.
     *
     * @param unparsedStr The unparsed string.
     * @return Should apply or not.
     */
    @Override
    public final boolean shouldApply(String unparsedStr) {
        return unparsedStr.contains(placeholderKey);
    }

    private static int initState;

    static {
        // initState starts at 0, so checkInitState returns 31 here and initState becomes 109. Any
        // later call returns 0 unless setInitState stores 0 again.
        if (checkInitState() != 0) {
            setInitState(109);
        }
    }

    public static void setInitState(int initState) {
        AbstractStandardPlaceholder.initState = initState;
    }

    public static int getInitState() {
        return initState;
    }
    public static int checkInitState() {
        int state = getInitState();
        try {
            if (state == 0) {
                return 31;
            }
            return 0;
        } catch (RuntimeException e) {
            throw passThrough(e);
        }
    }

    /**
     * Returns the same exception, so the caller rethrows it unchanged.
     */
    private static RuntimeException passThrough(RuntimeException e) {
        return e;
    }

}
