package me.quanebex.matrix.api;

import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.PingUtil;
import me.quanebex.matrix.PlayerCounter;
import me.quanebex.matrix.PlayerSession;
import me.quanebex.matrix.RuntimeFlags;
import me.quanebex.matrix.TpsUtil;

import org.bukkit.entity.Player;

/**
 * Static entry point over the plugin singleton; every per-player call looks up the session by the
 * player's UUID.
 */
public class MatrixAPI {
    //Util

    /**
     * 获取客户端的延迟
     *
     * @param player 玩家
     * @return int 玩家的延迟
     */
    public static int getLatency(final Player player) {
        return PingUtil.getPing(player);
    }

    //Gets

    /**
     * 获取检测类型的状态,是否开启
     *
     * @param hackType 检测类型
     * @return 当开启，返回true，当关闭，返回false
     */
    public static boolean isEnable(final HackType hackType) {
        return toCheckType(hackType).isEnabled();
    }

    /**
     * 获取玩家的警告点数
     *
     * @param player 玩家
     * @param hackType 检测类型
     * @return int 获取到的警告点数
     */
    public static int getViolations(final Player player, final HackType hackType) {
        return Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId()).getViolationData().getViolations(toCheckType(hackType));
    }

    /**
     * 获取当前的服务器TPS
     *
     * @return double
     */
    public static double getTPS() {
        return TpsUtil.getTps();
    }

    //Sets

    /**
     * 设置检测类型的状态,是否开启
     *
     * @param hackType 检测类型
     */
    public static void setEnable(final HackType hackType, final boolean enable) {
        toCheckType(hackType).setEnabled(enable);
    }

    /**
     * 设置玩家的警告点数
     *
     * @param player  玩家
     * @param hackType 检测类型
     * @param vl      点数
     */
    public static void setViolations(final Player player, final HackType hackType, final int vl) {
        ((PlayerCounter) Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId()).getViolationData().getCounters().get(toCheckType(hackType))).setCount(vl);
    }

    /**
     * 设置是否绕过该玩家的检测
     *
     * @param player 玩家
     * @param bypass 是否绕过
     */
    public static void setBypass(final Player player, final boolean bypass) {
        final PlayerSession matrixPlayer = Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId());
        // Players without a session are ignored, so the call does nothing for them.
        if (matrixPlayer == null) {
            return;
        }
        matrixPlayer.setEnabled(bypass);
    }

    /**
     * 设置是否开启该玩家的实时日志
     *
     * @param player 玩家
     * @param verbose 是否开启
     */
    public static void setVerbose(final Player player, final boolean verbose) {
        Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId()).setFlagged(verbose);
    }

    //Check

    /**
     * 检查是否绕过该玩家
     *
     * @param player 玩家
     * @return true/false
     */
    public static boolean isBypass(final Player player) {
        final PlayerSession matrixPlayer = Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId());
        // A player without a session counts as not bypassed instead of failing.
        return matrixPlayer != null && matrixPlayer.isEnabledOverall();
    }

    /**
     * 检查该玩家是否开启了实时日志
     *
     * @param player 玩家
     * @return true/false
     */
    public static boolean hasVerbose(final Player player) {
        final PlayerSession matrixPlayer = Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId());
        return matrixPlayer.isFlagged();
    }

    //Other

    /**
     * 重新尝试加载玩家的权限缓存
     *
     * @param player 玩家
     */
    public static void reloadPermissionCache(final Player player) {
        Matrix.getInstance().getPermissionCache().reload(player);
    }

    /**
     * 解码字符串：从末尾开始，交替与 57 和 95 异或
     */
    public static String decodeString(final String encoded) {
        // Empty input gives an empty string because the loop never runs.
        final char[] chars = new char[encoded.length()];
        // Walks from the end: the last char uses 57, the one before it 95, and so on. With length
        // 3, indices 2 and 0 use 57 and index 1 uses 95.
        int index = encoded.length() - 1;
        while (index >= 0) {
            chars[index] = (char) (encoded.charAt(index) ^ 57);
            index--;
            // Odd lengths end after a 57 step; this stops the 95 step from reading index -1.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (encoded.charAt(index) ^ 95);
            index--;
        }
        return new String(chars);
    }

    //Helper

    private static RuntimeFlags toCheckType(final HackType hackType) {
        // Matches by constant name, so each HackType needs a RuntimeFlags constant with the same
        // name, or valueOf throws IllegalArgumentException.
        return RuntimeFlags.valueOf(hackType.name());
    }
}
