/*
 * Contract for command-text placeholders: shouldApply tests a command, and doSubstitution rewrites
 * it for a player.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface Placeholder {
    boolean shouldApply(String command);

    void init(Plugin plugin);

    String doSubstitution(String command, Player p);
}
