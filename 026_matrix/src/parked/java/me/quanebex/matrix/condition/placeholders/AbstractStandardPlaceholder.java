/*
 * Base for placeholders that replace a dash-wrapped token in a condition string with a per-player
 * number. Subclasses only have to supply getStat.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {
    private String token;
    private static int[] table;

    static {
        // When the class loads, the shared table gets a five-slot default if it is still unset.
        if (getTable() == null)
            setTable(new int[5]);
    }

    public AbstractStandardPlaceholder(String token) {
        // A token of hp is stored as -hp-.
        this.token = '-' + token + '-';
    }

    @Override
    public void init(Plugin plugin) {

    }

    @Override
    public final boolean shouldApply(String condition) {
        return condition.contains(token);
    }

    @Override
    public final String doSubstitution(String condition, Player player) {
        // replaceAll reads the token as a regular expression. Double.toString writes the stat, so
        // a stat of 20 becomes 20.0.
        return condition.replaceAll(this.token, Double.toString(getStat(player)));
    }

    public abstract double getStat(Player player);

    public static void setTable(int[] table) {
        AbstractStandardPlaceholder.table = table;
    }

    public static int[] getTable() {
        return table;
    }
}
