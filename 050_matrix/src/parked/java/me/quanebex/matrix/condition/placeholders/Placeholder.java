/*
 * Declares a text substitution that a plugin initializes, that tests text, and that rewrites it
 * for one player.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface Placeholder {
    boolean shouldApply(String text);

    String doSubstitution(String text, Player player);

    void init(Plugin plugin);
}
