package me.quanebex.matrix.api;

import org.bukkit.entity.Player;

/**
 * Per-player methods look up the player's data by UUID. Some implementations read it without a
 * null check, so the player should be tracked by the plugin.
 */
public interface MatrixAPI {

    /** Set specfic cheat's enable */
    void setEnable(HackType hackType, boolean enable);

    /** Get specfic check's enable */
    boolean isEnable(HackType hackType);
    
    /** Get player's violation level */
    public int getViolations(Player player, HackType hackType);

    /** Set player's violdation level of specfic cheat */
    void setViolations(Player player, HackType hackType, int vl);

    /**
     * Reload player's permission cache
     * if you changed a player's permission
     * you can use this to reload
     */
    void reloadPermissionCache(Player player);

    /**
     * Set player's bypass status
     */
    void setBypass(Player player, boolean bypass);

    /**
     * Get player's bypass status
     */
    boolean isBypass(Player player);

    /** Get player current latency */
    int getLatency(Player player);

    /**
     * set player's verbose permission
     */
    void setVerbose(Player player, boolean verbose);

    /**
     * get player's verbose permission
     * See {@link #setVerbose(Player, boolean)}
     */
    boolean hasVerbose(Player player);

    /** Get TPS */
    double getTPS();
}
