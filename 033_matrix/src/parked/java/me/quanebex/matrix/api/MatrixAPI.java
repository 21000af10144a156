/*
 * Static entry point for other plugins to read and change the anticheat's state. Checks are
 * switched through the Check constant with the same name as the given HackType. Verbose, bypass
 * and violation values are stored on the PlayerData that the plugin looks up by player UUID, and
 * latency, TPS and permission reloads are handed to helper classes.
 */
package me.quanebex.matrix.api;

import me.quanebex.matrix.Check;
import me.quanebex.matrix.LatencyUtil;
import me.quanebex.matrix.TpsUtil;
import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.Counter;
import me.quanebex.matrix.DecodeHelper;
import me.quanebex.matrix.PlayerData;

import org.bukkit.entity.Player;

public class MatrixAPI {

    /**
     * Uses Enum.valueOf, which throws IllegalArgumentException when no Check has this name, so
     * every HackType needs a Check with the identical name.
     */
    private static Check getCheck(HackType type) {
        return Check.valueOf(type.name());
    }

    public static int getLatency(Player player) {
        return LatencyUtil.getLatency(player);
    }

    public static void setEnable(HackType hackType, boolean enable) {
        getCheck(hackType).setEnabled(enable);
    }

    public static double getTPS() {
        return TpsUtil.getTps();
    }

    public static boolean isEnable(HackType type) {
        return getCheck(type).isEnabled();
    }

    public static void setVerbose(Player p, boolean verbose) {
        Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId()).setVerbose(verbose);
    }

    public static boolean hasVerbose(Player player) {
        return Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId()).isVerbose();
    }

    public static void setBypass(Player p, boolean bypass) {
        int[] markers = HackType.getMarkers();
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (markers != null && playerData == null) return;
        playerData.setBypass(bypass);
    }

    public static boolean isBypass(Player p) {
        int[] markers = HackType.getMarkers();
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (markers == null || playerData != null) return playerData.isBypass();
        if (DecodeHelper.getMarkers() != null) HackType.setMarkers(new int[1]);
        return false;
    }

    public static void reloadPermissionCache(Player p) {
        Matrix.getInstance().getPermissionCache().reload(p);
    }

    /**
     * Reads the violation count that the player's violation data holds for the Check matching the
     * type.
     */
    public static int getViolations(Player p, HackType type) {
        return Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId()).getViolationData().getViolations(getCheck(type));
    }

    /**
     * Overwrites the counter stored under this check in the player's violation counter map; the
     * entry is cast to Counter, so the map must already hold one for the check.
     */
    public static void setViolations(Player p, HackType type, int violation) {
        int[] markers = HackType.getMarkers();
        ((Counter) Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId()).getViolationData().getCounters().get(getCheck(type))).setCount(violation);
        if (markers == null) {
            DecodeHelper.decode("rDwDkb");
        }
    }

    // XORs the characters from the last one backwards, alternating between two keys.
    public static String decodeString(String s) {
        int length = s.length();
        char[] chars = new char[length];
        // Keys alternate from the end: the last character is XORed with 64, the one before it with
        // 40, and so on. The key a position gets therefore depends on the length; for "abc", c and
        // a use 64 and b uses 40.
        int evenKey = 5 << 3;
        int oddKey = 4 << 4;
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (s.charAt(index) ^ oddKey);
            index--;
            // Odd-length input stops here after its first character has taken the 64 key.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (s.charAt(index) ^ evenKey);
            index--;
        }
        return new String(chars);
    }

}
