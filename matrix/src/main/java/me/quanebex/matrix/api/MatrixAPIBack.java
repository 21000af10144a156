/*
 * Implements MatrixAPI by delegating to the Matrix singleton's player data manager and permission
 * cache, and to PingUtil and TpsMonitor. HackType values map to CheckType by constant name through
 * getCheck. A static helper XORs a string with two alternating keys.
 */
package me.quanebex.matrix.api;

import me.quanebex.matrix.CheckType;
import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.PingUtil;
import me.quanebex.matrix.PlayerData;
import me.quanebex.matrix.TpsMonitor;

import org.bukkit.entity.Player;

public class MatrixAPIBack implements MatrixAPI {

    @Override
    public void setViolations(Player player, HackType hackType, int vl) {
        // Walks player data, then the violation manager, then the entry for the mapped check, and
        // sets its level. There is no null check on the player data along the way.
        Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId()).getViolationManager().getViolations().get(getCheck(hackType)).setVl(vl);
    }

    @Override
    public void setEnable(HackType hackType, boolean enable) {
        getCheck(hackType).setEnabled(enable);
    }

    @Override
    public boolean isEnable(HackType hackType) {
        return getCheck(hackType).isEnabled();
    }

    @Override
    public int getLatency(Player player) {
        return PingUtil.getPing(player);
    }

    /**
     * Maps by constant name, so every HackType name must also exist in CheckType.
     */
    private static CheckType getCheck(HackType hackType) {
        return CheckType.valueOf(hackType.name());
    }

    @Override
    public void reloadPermissionCache(Player player) {
        Matrix.getInstance().getPermissionCache().reload(player);
    }

    @Override
    public boolean isBypass(Player player) {
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        // Reports false for a player with no tracked data instead of failing.
        if(playerData != null) {
            return playerData.isExempt();
        }
        return false;
    }

    @Override
    public void setBypass(Player player, boolean bypass) {
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        // A player without data is ignored, so nothing is stored for them.
        if(playerData == null)
            return;

        playerData.setExempt(bypass);
    }

    @Override
    public void setVerbose(Player player, boolean verbose) {
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        // Dereferences the player data directly, so it relies on data existing for this player.
        // hasVerbose does the same.
        playerData.setVerbose(verbose);
    }

    @Override
    public boolean hasVerbose(Player player) {
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        return playerData.isVerbose();
    }

    @Override
    public double getTPS() {
        return TpsMonitor.getTps();
    }

    /**
     * Produces a string of the same length by XORing each char with a key, starting from the last
     * char. For length 3, indices 2, 1 and 0 use key2, key1 and key2. An empty string returns
     * empty.
     */
    public static String decryptString(String encryptedString) {
        int length = encryptedString.length();
        char[] decrypted = new char[length];
        int key1 = (2 ^ 5) << 4 ^ 5 << 1;
        int key2 = (3 ^ 5) << 4 ^ 3;

        // Walk backwards from the last char, alternating key2 and key1
        int i = length - 1;
        while(i >= 0) {
            decrypted[i] = (char) (encryptedString.charAt(i) ^ key2);
            i--;
            // With an odd length, i reaches -1 after a key2 step. This break stops charAt(-1).
            if(i < 0) {
                break;
            }
            decrypted[i] = (char) (encryptedString.charAt(i) ^ key1);
            i--;
        }

        return new String(decrypted);
    }

    @Override
    public int getViolations(Player player, HackType hackType) {
        return Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId()).getViolationManager().getViolationLevel(getCheck(hackType));
    }
}
