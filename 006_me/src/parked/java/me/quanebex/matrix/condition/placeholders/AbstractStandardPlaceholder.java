/*
 * Base for placeholders that replace a token with a per-player number. shouldApply tests for the
 * hyphen-wrapped token and doSubstitution swaps it for getStat's value. The static state becomes
 * 95 on class load when zero, and getCheckValue returns 37 only while state is zero.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {

    private static int state;

    static {
        if (getState() == 0) {
            setState(95);
        }
    }

    private String placeholder;

    public AbstractStandardPlaceholder(String value) {
        // Example: value "hp" gives "-hp-", so "HP: -hp-" becomes "HP: 20.0" for a stat of 20.
        this.placeholder = "-" + value + "-";
    }

    @Override
    public final boolean shouldApply(String toProcess) {
        return toProcess.contains(placeholder);
    }

    public abstract double getStat(Player player);

    @Override
    public void init(Plugin plugin) {
    }

    @Override
    public final String doSubstitution(String toProcess, Player player) {
        return toProcess.replaceAll(placeholder, Double.toString(getStat(player)));
    }

    public static void setState(int state) {
        AbstractStandardPlaceholder.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int getCheckValue() {
        if (getState() != 0) {
            return 0;
        }
        return 37;
    }
}
