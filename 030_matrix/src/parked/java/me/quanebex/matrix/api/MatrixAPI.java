/*
 * Declares the operations other plugins can call: per-player verbose and bypass toggles, reading
 * and setting violation levels per player and HackType, raising a flag with an action and text,
 * switching checks on or off per HackType, player latency, reloading a player's permission cache,
 * and reading the server TPS.
 */
package me.quanebex.matrix.api;

import org.bukkit.entity.Player;

public interface MatrixAPI {
    void setVerbose(Player player, boolean verbose);

    boolean hasVerbose(Player player);

    int getViolations(Player player, HackType hackType);

    void setViolations(Player player, HackType hackType, int violationsLevel);

    void flag(Player player, HackType hackType, String action, String text, int expand);

    void setEnable(HackType hackType, boolean enable);

    boolean isEnable(HackType hackType);

    void setBypass(Player player, boolean toggle);

    boolean isBypass(Player player);

    int getLatency(Player player);

    void reloadPermissionCache(Player player);

    double getTPS();
}
