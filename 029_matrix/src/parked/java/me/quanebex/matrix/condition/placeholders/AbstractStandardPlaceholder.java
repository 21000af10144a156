/*
 * Base for placeholders that swap a hyphen-wrapped token, such as -speed- for the token speed, for
 * a number from getStat for the given player. shouldApply tests for the token and doSubstitution
 * does the replacement.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {

    private String token;

    public AbstractStandardPlaceholder(String token) {
        this.token = '-' + token + '-';
    }

    public abstract double getStat(Player player);

    @Override
    public final String doSubstitution(String input, Player player) {
        // replaceAll reads the token as a regular expression and calls getStat once per call. A
        // stat of 0.1 turns "-speed- > 0.2" into "0.1 > 0.2".
        return input.replaceAll(token, Double.toString(getStat(player)));
    }

    @Override
    public final boolean shouldApply(String input) {
        return input.contains(token);
    }

    @Override
    public void init(Plugin plugin) {
    }
}
