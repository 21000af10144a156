/*
 * Base for placeholders that replace a dashed token in text with a per-player number supplied by
 * the subclass's getStat, with shouldApply testing for the token first. A static int shared by all
 * subclasses sits beside this.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {

    private String token;
    private static int state;

    static {
        if (getState() != 0) {
            setState(9);
        }
    }

    public AbstractStandardPlaceholder(String token) {
        // Wraps the name in dashes, so "health" is matched as "-health-".
        this.token = '-' + token + '-';
    }

    @Override
    public void init(Plugin plugin) {

    }

    @Override
    public final String doSubstitution(String text, Player player) {
        // The token is read as a regular expression; with getStat returning 20, "-health- > 10"
        // becomes "20.0 > 10".
        return text.replaceAll(this.token, Double.toString(getStat(player)));
    }

    public abstract double getStat(Player player);

    @Override
    public final boolean shouldApply(String source) {
        // Plain substring test, unlike the regex match used when substituting.
        return source.contains(this.token);
    }

    public static void setState(int state) {
        AbstractStandardPlaceholder.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int stateCode() {
        int current = getState();
        try {
            // Returns 61 only when the shared state is zero, otherwise 0.
            if (current == 0) {
                return 61;
            }
            return 0;
        } catch (RuntimeException e) {
            throw passThrough(e);
        }
    }

    private static RuntimeException passThrough(RuntimeException e) {
        return e;
    }
}
