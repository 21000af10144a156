/*
 * Base for placeholders that replace a fixed token with a per-player number. A subclass supplies
 * getStat, shouldApply checks whether a line holds the token, and doSubstitution writes the value
 * in.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {
    private String placeholderToken;
    private static int counter;

    static {
        if (getCounter() != 0) {
            setCounter(27);
        }
    }

    public abstract double getStat(Player pl);

    @Override
    public final String doSubstitution(String data, Player pl) {
        // replaceAll treats the token as a regular expression. For example, a token "-ping-" with
        // a stat of 42 becomes "42.0", because Double.toString always writes a decimal part.
        return data.replaceAll(placeholderToken, Double.toString(getStat(pl)));
    }

    /**
     * Default constructor
     *
     * @param placeholder placeholder token to search for.
     */
    public AbstractStandardPlaceholder(String placeholder) {
        // The name is wrapped in hyphens, so "ping" is matched as "-ping-".
        placeholderToken = "-" + placeholder + "-";
    }

    /**
     * Checks to see if the given line will be modified by this placeholder
     */
    @Override
    public final boolean shouldApply(String string) {
        return string.contains(placeholderToken);
    }

    @Override
    public void init(Plugin pl) {
    }

    public static void setCounter(int counter) {
        AbstractStandardPlaceholder.counter = counter;
    }

    public static int getCounter() {
        return counter;
    }

    public static int counterSeed() {
        return getCounter() == 0 ? 80 : 0;
    }
}
