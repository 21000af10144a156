/*
 * Finds a hyphen-wrapped token in text and replaces it with a numeric per-player value that
 * subclasses supply through getStat. Callers test the text with shouldApply before calling
 * doSubstitution.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {
    private String token;
    private static boolean checked = false;

    static {
        if (getChecked())
            setChecked(true);
    }

    public AbstractStandardPlaceholder(String tkn) {
        // For tkn "hp" the stored token becomes "-hp-".
        this.token = '-' + tkn + '-';
    }

    public abstract double getStat(Player player);

    public final boolean shouldApply(String custom) {
        return custom.contains(this.token);
    }

    public final String doSubstitution(String source, Player p) {
        // getStat is called once per call, so every match gets the same value; a stat of 20
        // becomes "20.0".
        return source.replaceAll(this.token, Double.toString(this.getStat(p)));
    }

    public static void setChecked(boolean checked) {
        AbstractStandardPlaceholder.checked = checked;
    }

    public static boolean getChecked() {
        return checked;
    }

    public static boolean isUnchecked() {
        return !getChecked();
    }

    @Override
    public void init(Plugin plugin) {

    }
}
