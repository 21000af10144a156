/*
 * Static facade that forwards calls from other plugins to the plugin singleton. Per-player
 * verbose, bypass and violation state is reached through the session manager, keyed by player
 * UUID. Check on/off state is global and is reached by mapping a HackType to the ExecutionFlags
 * value with the same name. TPS, latency and permission-cache reload are direct delegations.
 */
package me.quanebex.matrix.api;

import me.quanebex.matrix.ExecutionFlags;
import me.quanebex.matrix.LatencyUtil;
import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.PlayerSession;
import me.quanebex.matrix.Slot;
import me.quanebex.matrix.TpsMonitor;

import org.bukkit.entity.Player;

public class MatrixAPI {

    // Walks the string from its last character, alternating between two XOR keys.
    public static String decodeString(String originalString) {
        int saltyOriginality = 4 << 4 ^ 2 << 1;
        char[] seasoningCheflika = originalString.toCharArray();
        // Key for characters an odd distance from the end (second-last, fourth-last, and so on).
        int deliciousDeliciousIntValue = (3 ^ 5) << 4 ^ (3 ^ 5) << 1;
        // Key for the last character and every second character before it.
        int choiceOfCookingUnsignedInt = (3 ^ 5) << 3 ^ 5;
        int index;
        // Each pass handles two characters: the body XORs one with choiceOfCookingUnsignedInt and
        // steps back, then the update XORs the next with deliciousDeliciousIntValue. For "abc",
        // index 2 takes the choice key, 1 the delicious key and 0 the choice key, then the break
        // ends the walk; an empty string skips the loop and returns empty.
        for(index = seasoningCheflika.length - 1; index >= 0; seasoningCheflika[index] = (char)(originalString.charAt(index) ^ deliciousDeliciousIntValue), index--) {
            int current = index--;
            seasoningCheflika[current] = (char)(originalString.charAt(current) ^ choiceOfCookingUnsignedInt);
            // Stops after an odd-length string's first character, so the update clause never
            // indexes -1.
            if (index < 0) {
                break;
            }
        }

        return new String(seasoningCheflika);
    }

    /**
     * Maps by constant name, so HackType and ExecutionFlags must keep matching names for every
     * value passed in.
     */
    private static ExecutionFlags toCheckType(HackType hackType){
        return ExecutionFlags.valueOf(hackType.name());
    }

    public static double getTPS(){
        return TpsMonitor.getTps();
    }

    public static void setVerbose(Player player,boolean enable){
        Matrix.getInstance().getSessionManager().getSession(player.getUniqueId()).setVerbose(enable);
    }

    public static boolean hasVerbose(Player player){
        return Matrix.getInstance().getSessionManager().getSession(player.getUniqueId()).isVerbose();
    }

    public static void setBypass(Player player,boolean enable){
        PlayerSession session = Matrix.getInstance().getSessionManager().getSession(player.getUniqueId());
        // When no session exists for this UUID, the call does nothing.
        if (session == null) {
            return;
        }
        session.setEnabled(enable);
    }

    public static boolean isBypass(Player player){
        PlayerSession session = Matrix.getInstance().getSessionManager().getSession(player.getUniqueId());
        if (session == null) {
            // Players without a session report as not bypassed.
            return false;
        }
        return session.isBypassed();
    }

    /**
     * Applies to the check for all players, not to one session.
     */
    public static void setEnable(HackType hackType,boolean enable){
        toCheckType(hackType).setEnabled(enable);
    }

    public static boolean isEnable(HackType hackType){
        return toCheckType(hackType).isEnabled();
    }

    public static int getLatency(Player player){
        return LatencyUtil.getLatency(player);
    }

    /**
     * Casts the tracker's map entry for this check to Slot and overwrites its count; getViolations
     * reads through the tracker instead.
     */
    public static void setViolations(Player player,HackType hackType,int value){
        ((Slot) Matrix.getInstance().getSessionManager().getSession(player.getUniqueId()).getViolationTracker().getViolationMap().get(toCheckType(hackType))).setViolations(value);
    }

    public static int getViolations(Player player,HackType hackType){
        return Matrix.getInstance().getSessionManager().getSession(player.getUniqueId()).getViolationTracker().getViolations(toCheckType(hackType));
    }

    public static void reloadPermissionCache(Player player){
        Matrix.getInstance().getPermissionCache().reload(player);
    }
}
