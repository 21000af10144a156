/*
 * Per-player controls: violation counts per HackType, bypass and verbose flags, a permission cache
 * reload, latency, flagging with debug and alert text, plus server TPS and per-HackType enabling.
 */
package me.quanebex.matrix.api;

import org.bukkit.entity.Player;

public interface MatrixAPI {
    boolean hasVerbose(Player player);

    void setViolations(Player player, HackType hacktype, int amount);

    void setBypass(Player player, boolean bypass);

    int getViolations(Player player, HackType hacktype);

    boolean isBypass(Player player);

    void reloadPermissionCache(Player player);

    double getTPS();

    int getLatency(Player player);

    void flag(Player player, HackType hacktype, String debug, String alert, int yaw);

    void setVerbose(Player player, boolean verbose);

    void setEnable(HackType hackType, boolean enable);

    boolean isEnable(HackType hackType);
}
