/*
 * Static methods that find the plugin singleton and forward to its parts: server TPS, player ping,
 * flags and violation counts on the per-player record looked up by UUID, the enabled state of
 * check types, and the permission cache. HackType values reach the check layer through
 * toCheckType, which matches them by enum name.
 */
package me.quanebex.matrix.api;

import com.koloboke.collect.impl.AbstractContainer;

import me.quanebex.matrix.Arena;
import me.quanebex.matrix.Countdown;
import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.PingTracker;
import me.quanebex.matrix.PlayerDataListener;
import me.quanebex.matrix.PlayerSettings;
import me.quanebex.matrix.TpsMonitor;
import me.quanebex.matrix.Timer;

import org.bukkit.entity.Player;

public class MatrixAPI {
	
	// XORs the characters from the end, alternating between two keys
	public static String decryptString(String data) {
		int length = data.length();
		char[] result = new char[length];
		int secondKey = (2 ^ 5) << 4 ^ 4 << 1;
		int firstKey = 3 << 3 ^ (3 ^ 5);
		// The last index takes firstKey, the one before it secondKey, and so on; for length 3,
		// indices 2 and 0 use firstKey and index 1 uses secondKey.
		int i = length - 1;
		while (i >= 0) {
			result[i] = (char) (data.charAt(i) ^ firstKey);
			i--;
			// Stops here when an odd length leaves no character for the second key.
			if (i < 0) {
				break;
			}
			result[i] = (char) (data.charAt(i) ^ secondKey);
			i--;
		}
		return new String(result);
	}
	
	public static double getTPS() {
		return TpsMonitor.getTps();
	}
	
	public static int getLatency(final Player player) {
		return PingTracker.getPing(player);
	}
	
	public static boolean hasVerbose(final Player player) {
		// Returns the record's isReady value; no null check is made, so the player needs a record.
		return Matrix.getInstance().getPlayerDataListener().getPlayer(player.getUniqueId()).isReady();
	}
	
	public static void setVerbose(final Player player, final boolean flag) {
		Matrix.getInstance().getPlayerDataListener().getPlayer(player.getUniqueId()).setActive(flag);
	}
	
	public static void setEnable(final HackType hackType, final boolean flag) {
		toCheckType(hackType).setEnabled(flag);
	}
	
	public static boolean isEnable(final HackType hackType) {
		return toCheckType(hackType).isEnabled();
	}
	
	public static void setBypass(final Player player, final boolean flag) {
		final String tag = HackType.getTag();
		Arena arena = Matrix.getInstance().getPlayerDataListener().getPlayer(player.getUniqueId());
		// A missing record leads to an early return only while HackType's tag is non-null.
		if (tag != null) {
			if (arena == null) {
				return;
			}
		}
		arena.setBypassed(flag);
	}
	
	public static boolean isBypass(final Player player) {
		final String tag = HackType.getTag();
		Arena arena = Matrix.getInstance().getPlayerDataListener().getPlayer(player.getUniqueId());
		if (tag != null) {
			if (arena == null) {
				return false;
			}
		}
		// Returns the record's isActive value, or false when no record exists and the tag is
		// non-null.
		return arena.isActive();
	}
	
	public static int getViolations(final Player player, final HackType hackType) {
		HackType.getTag();
		
		PlayerDataListener playerDataListener = Matrix.getInstance().getPlayerDataListener();
		
		PlayerSettings playerSettings = playerDataListener.getPlayer(player.getUniqueId()).getSettings();
		
		final int violations = playerSettings.getViolations(toCheckType(hackType));
		if (AbstractContainer.b() == null) {
			HackType.setTag("DPbFS");
		}
		return violations;
	}
	
	public static void setViolations(final Player player, final HackType hackType, final int violations) {
		// The violation map's entry for the check is cast to Timer and its count overwritten, so
		// both the record and the entry must exist.
		PlayerDataListener playerDataListener = Matrix.getInstance().getPlayerDataListener();
		final String b = HackType.getTag();
		
		((Timer) playerDataListener.getPlayer(player.getUniqueId()).getSettings().getViolationMap().get(toCheckType(hackType))).setCount(violations);
		if (b == null) {
			AbstractContainer.b(new AbstractContainer[4]);
		}
	}
	
	public static void reloadPermissionCache(final Player player) {
		Matrix.getInstance().getPermissionCache().reload(player);
	}
	
	/**
	 * Each HackType needs a Countdown constant with the same name, or valueOf throws
	 * IllegalArgumentException.
	 */
	private static Countdown toCheckType(final HackType hackType) {
		return Countdown.valueOf(hackType.name());
	}

}
