/*
 * Declares the operations other plugins call on the anticheat for a player or a HackType. These
 * cover reading and setting bypass, verbose output and violation counts, enabling checks, raising
 * a flag, and reading latency and server TPS.
 */
package me.quanebex.matrix.api;

import org.bukkit.entity.Player;

/**
 * usage:</br>
 * <p>
 * MatrixAPI api = MatrixAPIProvider.getAPI();</br>
 * api.isBypass(player)</br>
 * api.setBypass(player,false)</br>
 *
 */
public interface MatrixAPI {
    boolean hasVerbose(Player player);

    boolean isBypass(Player player);

    void setEnable(HackType type, boolean bool);

    void flag(Player player, HackType type, String prefix, String debug, int vl);

    int getViolations(Player player, HackType type);

    double getTPS();

    void setVerbose(Player player, boolean bool);

    boolean isEnable(HackType type);

    void reloadPermissionCache(Player player);

    int getLatency(Player player);

    void setViolations(Player player, HackType type, int violations);

    void setBypass(Player player, boolean bool);
}
