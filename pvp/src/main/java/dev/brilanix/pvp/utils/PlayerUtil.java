/*
 * Returns true only when Bukkit finds a player by this name who is online.
 */
package dev.brilanix.pvp.utils;

import lombok.NonNull;

import org.bukkit.Bukkit;

public class PlayerUtil {

    public static boolean isOnline(@NonNull String playerName) {
        return Bukkit.getPlayer(playerName) != null && Bukkit.getPlayer(playerName).isOnline();
    }

}
