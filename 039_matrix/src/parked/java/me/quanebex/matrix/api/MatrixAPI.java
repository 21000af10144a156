/*
 * Static entry points over the plugin's singleton. Each HackType is mapped by name to an Owner
 * constant, and per-player state is read or written through the session the player tracker holds
 * under the player's UUID. Enabling or disabling a check acts on that Owner constant, not on any
 * player's session. TPS and latency are passed straight through to their trackers.
 */
package me.quanebex.matrix.api;

import me.quanebex.matrix.Owner;
import me.quanebex.matrix.PingTracker;
import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.TpsTracker;
import me.quanebex.matrix.PlayerSession;

import org.bukkit.entity.Player;

public class MatrixAPI {

	public static boolean isEnable(HackType hacktype) {
		return toCheck(hacktype).isEnabled();
	}

	public static boolean hasVerbose(Player player) {
		return Matrix.getInstance().getPlayerTracker().getSession(player.getUniqueId()).isReady();
	}

	/**
	 * Each character is XOR-ed with one of two fixed keys chosen by its position from the end, so
	 * running the result through this method again returns the input. For a 3-character string,
	 * indexes 2 and 0 use primaryKey and index 1 uses secondaryKey; the last character always
	 * takes primaryKey. An empty input gives an empty string.
	 */
	public static String decrypt(String input) {
		char[] chars = new char[input.length()];

		int secondaryKey = (3 ^ 5) << 4;
		secondaryKey ^= 1 << 1;
		int primaryKey = 4 << 3;
		primaryKey ^= 4;

		/* Walks the string backwards, XOR-ing characters alternately with the two keys */
		for (int i = chars.length - 1; i >= 0; --i) {
			chars[i] = (char) (input.charAt(i) ^ primaryKey);
			// The extra decrement makes each pass handle two characters; with an odd length the
			// final pass handles only index 0 and then breaks.
			if (--i < 0) {
				break;
			}
			chars[i] = (char) (input.charAt(i) ^ secondaryKey);
		}

		return new String(chars);
	}
	
	/**
	 * 重置玩家的权限缓存
	 * @param player 玩家
	 */
	public static void reloadPermissionCache(Player player) {
		Matrix.getInstance().getPermissionCache().reload(player);
	}

	/**
	 * 获取玩家对应作弊类型的违规次数
	 */
	public static int getViolations(Player player, HackType hacktype) {
		return Matrix.getInstance().getPlayerTracker().getSession(player.getUniqueId()).getData()
				.getViolation(toCheck(hacktype));
	}

	/**
	 * Owner.valueOf throws IllegalArgumentException when no Owner constant has the same name as
	 * the HackType, so every HackType meant for this API needs a same-named Owner.
	 */
	private static Owner toCheck(HackType hacktype) {
		return Owner.valueOf(hacktype.name());
	}

	/**
	 * 设置检测开关
	 * 
	 * @param hacktype 作弊类型
	 * @param enabled 开关
	 */
	public static void setEnable(HackType hacktype, boolean enabled) {
		toCheck(hacktype).setEnabled(enabled);
	}

	/**
	 * 设置违规次数
	 * 
	 * @param player 玩家
	 * @param hacktype 作弊类型
	 * @param count 违规次数
	 */
	public static void setViolations(Player player, HackType hacktype, int count) {
		// The counter map is keyed by the Owner constant, so it is looked up with the same name
		// mapping used by getViolations.
		Matrix.getInstance().getPlayerTracker().getSession(player.getUniqueId()).getData().getCounters().get(toCheck(hacktype))
				.setCount(count);
	}

	public static void setVerbose(Player player, boolean verbose) {
		Matrix.getInstance().getPlayerTracker().getSession(player.getUniqueId()).setReady(verbose);
	}

	public static boolean isBypass(Player player) {
		PlayerSession session = Matrix.getInstance().getPlayerTracker().getSession(player.getUniqueId());
		// A player with no session counts as not bypassing, and setBypass likewise does nothing
		// when the session is missing.
		if (session == null)
			return false;
		return session.isActive();
	}

	public static double getTPS() {
		return TpsTracker.getTps();
	}

	public static int getLatency(Player player) {
		return PingTracker.getPing(player);
	}

	public static void setBypass(Player player, boolean bypass) {
		PlayerSession session = Matrix.getInstance().getPlayerTracker().getSession(player.getUniqueId());
		if (session == null)
			return;
		session.setActive(bypass);
	}
}
