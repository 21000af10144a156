/*
 * Static entry points that map each HackType to the ExecutionGuard constant of the same name, for
 * enable state and violation counts. They reach a player's PlayerSession through the Matrix
 * singleton's player manager by UUID. The bypass methods handle a missing session, while the
 * verbose and violation methods call straight into whatever getSession returns. Several methods
 * also read HackType's static flag and update ServerStats counters.
 */
package me.quanebex.matrix.api;

import me.quanebex.matrix.ExecutionGuard;
import me.quanebex.matrix.PingUtil;
import me.quanebex.matrix.PlayerSession;
import me.quanebex.matrix.ServerStats;
import me.quanebex.matrix.TpsMonitor;
import me.quanebex.matrix.ViolationLevel;
import me.quanebex.matrix.Matrix;

import org.bukkit.entity.Player;

public class MatrixAPI {
	public static void setEnable(HackType type,boolean enable) {
		toCheckType(type).setEnabled(enable);
	}

	// XOR-decodes the string from the last character backwards, alternating between two keys
	public static String decodeString(String enc) {
		char[] c = enc.toCharArray();
		// Index i starts at the last character. Each pass applies firstKey at i, steps i down once
		// inside the body and applies secondKey there, and the loop's own i-- then moves on. For a
		// three-character string, indexes 2 and 0 get firstKey and index 1 gets secondKey.
		for(int i = c.length - 1,firstKey = 4<<4^5<<1,secondKey = 2<<3^(3^5);i>=0;i--) {
			
			try {
				c[i]=(char) (c[i]^firstKey);}catch(RuntimeException e){
					throw e;}i--;
						// This stops the loop when firstKey was just applied to index 0, which
						// happens for any odd length.
						if(i<0)break;
							c[i]=(char) (c[i]^secondKey);
		}
		return new String(c);
	}
	
	public static boolean isEnable(HackType type) {
		return toCheckType(type).isEnabled();
	}
	
	public static void setVerbose(Player player,boolean value) {
		Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId()).setVerbose(value);
	}
	
	public static boolean isBypass(Player player) {
		String flag = HackType.getFlag();
		PlayerSession session = Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId());
		// Only when both the flag and the session are missing, and ServerStats' count is zero, is
		// the flag set; the result is false either way.
		if (flag == null && session == null) {
			if (ServerStats.getCount() == 0) {
				HackType.setFlag("aaTft");
			}
			return false;
		}
		if (session == null) {
			return false;
		}
		return session.isBypass();
	}
	
	public static int getViolations(Player player,HackType type) {
		return Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId()).getViolationData().getViolations(toCheckType(type));
	}
	
	public static int getLatency(Player player) {
		return PingUtil.getPing(player);
	}
	
	private static ExecutionGuard toCheckType(HackType type) {
		// Enum valueOf throws IllegalArgumentException if ExecutionGuard has no constant with this
		// name.
		return ExecutionGuard.valueOf(type.name());
	}

	public static void setBypass(Player player, boolean value) {
		String flag = HackType.getFlag();
		PlayerSession session = Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId());
		// Without a session, nothing is changed.
		if (session == null) {
			return;
		}
		session.setBypass(value);
	}
	
	public static double getTPS() {
		return TpsMonitor.getTps();
	}

	public static boolean hasVerbose(Player player) {
		return Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId()).isVerbose();
	}

	public static void setViolations(Player player, HackType type, int value) {
		String flag = HackType.getFlag();
		((ViolationLevel) Matrix.getInstance().getPlayerManager().getSession(player.getUniqueId()).getViolationData()
				.getViolationMap().get(toCheckType(type))).setViolations(value);
		// This sets ServerStats' value to its count plus one, not to the value plus one.
		if (flag != null) {
			ServerStats.setValue(ServerStats.getCount() + 1);
		}
	}

	public static void reloadPermissionCache(Player player) {
		Matrix.getInstance().getPermissionManager().reload(player);
	}
}
