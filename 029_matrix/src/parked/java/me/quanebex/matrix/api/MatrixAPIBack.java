package me.quanebex.matrix.api;

import me.quanebex.matrix.Bucket;
import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.PingTracker;
import me.quanebex.matrix.Tally;
import me.quanebex.matrix.Token;
import me.quanebex.matrix.TpsMonitor;

import org.bukkit.entity.Player;

public class MatrixAPIBack implements MatrixAPI {

    /**
     * Casts the stored entry to Tally. The player must have data in the player manager and an
     * entry for this check.
     */
    @Override
    public void setViolations(Player player, HackType hackType, int vl) {
        ((Tally) Matrix.getInstance().getPlayerManager().get(player.getUniqueId()).getViolations().getMap().get(getCheck(hackType))).setCount(vl);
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
        return PingTracker.getLatency(player);
    }

    /**
     * Maps by constant name, so every HackType name must also exist in Token.
     */
    private static Token getCheck(HackType hackType) {
        return Token.valueOf(hackType.name());
    }

    @Override
    public void reloadPermissionCache(Player player) {
        Matrix.getInstance().getPermissionCache().reload(player);
    }

    /**
     * Untracked players report false rather than failing.
     */
    @Override
    public boolean isBypass(Player player) {
        Bucket playerData = Matrix.getInstance().getPlayerManager().get(player.getUniqueId());
        if(playerData != null) {
            return playerData.isBypass();
        }
        return false;
    }

    /**
     * Untracked players are ignored silently.
     */
    @Override
    public void setBypass(Player player, boolean bypass) {
        Bucket playerData = Matrix.getInstance().getPlayerManager().get(player.getUniqueId());
        if(playerData == null)
            return;

        playerData.setBypass(bypass);
    }

    /**
     * No null check: the player must already be tracked, or this throws.
     */
    @Override
    public void setVerbose(Player player, boolean verbose) {
        Bucket playerData = Matrix.getInstance().getPlayerManager().get(player.getUniqueId());
        playerData.setVerbose(verbose);
    }

    /**
     * Same precondition as setVerbose.
     */
    @Override
    public boolean hasVerbose(Player player) {
        Bucket playerData = Matrix.getInstance().getPlayerManager().get(player.getUniqueId());
        return playerData.isVerbose();
    }

    @Override
    public double getTPS() {
        return TpsMonitor.getTps();
    }

    /**
     * Output length equals input length. Keys are assigned from the last character backwards, so
     * the key a position gets depends on whether the length is odd or even.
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
            if(i < 0) {
                break;
            }
            decrypted[i] = (char) (encryptedString.charAt(i) ^ key1);
            i--;
        }

        return new String(decrypted);
    }

    /**
     * Same precondition as setViolations: player data must exist.
     */
    @Override
    public int getViolations(Player player, HackType hackType) {
        return Matrix.getInstance().getPlayerManager().get(player.getUniqueId()).getViolations().getCount(getCheck(hackType));
    }
}
