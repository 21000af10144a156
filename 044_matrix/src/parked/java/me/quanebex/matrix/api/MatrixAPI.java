/*
 * Declares the public operations: per-player bypass, verbose and violation counts per HackType,
 * per-HackType enable switches, reporting a flag, reading latency and TPS, and reloading a
 * player's permission cache.
 */
package me.quanebex.matrix.api;

import org.bukkit.entity.Player;

public interface MatrixAPI {
    boolean isBypass(Player player);
    void setBypass(Player player, boolean expected);
    boolean isEnable(HackType hackType);
    void setEnable(HackType hackType, boolean expected);
    void setViolations(Player player, HackType hackType, int violations);
    int getViolations(Player player, HackType hackType);
    /**
     * The violations argument is passed along with the check name and description.
     */
    void flag(Player player, HackType hackType, String checkname, String description, int violations);
    int getLatency(Player player);
    boolean hasVerbose(Player player);
    void setVerbose(Player player, boolean verbose);
    void reloadPermissionCache(Player player);
    double getTPS();
}
