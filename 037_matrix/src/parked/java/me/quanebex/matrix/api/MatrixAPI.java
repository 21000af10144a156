package me.quanebex.matrix.api;

import me.quanebex.matrix.CheckType;
import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.PingTracker;
import me.quanebex.matrix.PlayerSession;
import me.quanebex.matrix.TpsCalculator;

import org.bukkit.entity.Player;

/**
 * Static facade over the plugin singleton; each player call looks up that player's session by
 * UUID.
 */
public class MatrixAPI {

    /**
     * 设置 {@link HackType} 的检查开关
     *
     * @param hack {@link HackType}
     */
    public static void setEnable(HackType hack,boolean enable) {
        toCheckType(hack).setEnabled(enable);
    }

    /**
     * 获取 {@link HackType} 的检查状态
     * @param hack {@link HackType}
     */
    public static boolean isEnable(HackType hack) {
        return toCheckType(hack).isEnabled();
    }

    /**
     * 获取TPS
     * @return TPS
     */
    public static double getTPS() {
        return TpsCalculator.getCurrentTps();
    }

    /**
     * 获取玩家在某个 {@link HackType} 中的违规次数
     *
     * @param player 玩家
     * @param hack {@link HackType}
     * @return 违规次数
     */
    public static int getViolations(Player player, HackType hack){
        // Requires an existing session for the player; the check type comes from the hack type's
        // enum name.
        return Matrix.getInstance().getPlayerDataManager().getSession(player.getUniqueId()).getData().getViolations(toCheckType(hack));
    }

    /**
     * 设置玩家某个 {@link HackType} 的违规次数
     *
     * @param player 玩家
     * @param hack {@link HackType}
     * @param violations 违规次数
     */
    public static void setViolations(Player player, HackType hack,int violations){
        // Overwrites the stored count directly rather than adding to it.
        Matrix.getInstance().getPlayerDataManager().getSession(player.getUniqueId()).getData().getStats().get(toCheckType(hack)).setCount(violations);
    }

    public static void setVerbose(Player player,boolean verbose) {
        // Verbose output is stored as the session's active flag.
        Matrix.getInstance().getPlayerDataManager().getSession(player.getUniqueId()).setActive(verbose);
    }

    public static boolean hasVerbose(Player player) {
        return Matrix.getInstance().getPlayerDataManager().getSession(player.getUniqueId()).isActive();
    }

    /**
     * 重新载入 Matrix Permission 权限缓存
     *
     * @param player 玩家
     */
    public static void reloadPermissionCache(Player player) {
        Matrix.getInstance().getPermissionCache().reload(player);
    }

    /**
     * 获取玩家客户端的延迟
     * @param player 玩家
     */
    public static int getLatency(Player player) {
        return PingTracker.getPing(player);
    }

    /**
     * 设置玩家是否跳过Matrix的所有检查
     * @param player 玩家
     */
    public static void setBypass(Player player, boolean bypass) {
        PlayerSession session = Matrix.getInstance().getPlayerDataManager().getSession(player.getUniqueId());
        // The bypass value is written straight into the session's enabled flag; isBypass reads the
        // same flag back.
        session.setEnabled(bypass);
    }

    /**
     * 获取玩家是否跳过Matrix的所有检查
     * @param player 玩家
     */
    public static boolean isBypass(Player player) {
        PlayerSession session = Matrix.getInstance().getPlayerDataManager().getSession(player.getUniqueId());
        return session.isEnabled();
    }

    private static CheckType toCheckType(HackType type) {
        // HackType and CheckType must keep matching constant names, or valueOf throws
        // IllegalArgumentException.
        return CheckType.valueOf(type.name());
    }

    public static String decodeString(String input) {
        // This value is never read; only keyLen and keyLen2 take part in the loop.
        int key = ((2 ^ 5) << 4) ^ ((2 << 2) ^ 1);
        String encrypted = input;
        int keyLen = ((3 ^ 5) << 3) ^ (5);
        int keyLen2 = ((2 ^ 5) << 4) ^ (5);
        char[] decrypted = new char[encrypted.length()];
        // the two keys alternate, starting from the last character
        for (int i = encrypted.length() - 1; i >= 0; i -= 2) {
            decrypted[i] = (char) (encrypted.charAt(i) ^ keyLen2);
            if (i - 1 >= 0) {
                decrypted[i - 1] = (char) (encrypted.charAt(i - 1) ^ keyLen);
            }
        }
        return new String(decrypted);
    }
}
