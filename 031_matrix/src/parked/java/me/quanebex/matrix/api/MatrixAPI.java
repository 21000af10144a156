/*
 * Offers static entry points for other plugins. Per-player calls look up the player's PlayerData
 * through the plugin's PlayerDataListener, and calls that take a HackType map it to the Guard
 * constant with the same name. Some calls read HackType's static key or the Tally counter and,
 * depending on them, change one of the two.
 */
package me.quanebex.matrix.api;

import me.quanebex.matrix.Guard;
import me.quanebex.matrix.Latency;
import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.Tally;
import me.quanebex.matrix.TpsMonitor;
import me.quanebex.matrix.ViolationData;

import org.bukkit.entity.Player;

public class MatrixAPI {
	
	public static void setVerbose(Player player, boolean b) {
		// If the player has no PlayerData record, the lookup returns null and this throws
		// NullPointerException.
		Matrix.getInstance().getPlayerDataListener().getPlayerData(player.getUniqueId()).setVerbose(b);
	}
	
	public static boolean isEnable(HackType type) {
		return toGuard(type).isEnabled();
	}
	
	public static boolean isBypass(Player player) {
		String st = HackType.getKey();
		boolean flag = Matrix.getInstance().getPlayerDataListener().getPlayerData(player.getUniqueId()) == null;
		// When the key is set and the player has no record, this returns false instead of reading
		// the record.
		if(st != null) {
			if(flag) {
				return false;
			}
		}
		return Matrix.getInstance().getPlayerDataListener().getPlayerData(player.getUniqueId()).isBypass();
	}
	
	public static double getTPS() {
		return TpsMonitor.getTps();
	}
	
	private static Guard toGuard(HackType type) {
		// Matching is by constant name, so a HackType with no Guard of the same name makes valueOf
		// throw IllegalArgumentException.
		return Guard.valueOf(type.name());
	}
	
	/**
	 * Decodes a string whose characters, from the last one backwards,
	 * were XOR-ed alternately with two keys.
	 */
	public static String decodeString(final String source) {
	    final int length = source.length();
	    final char[] chars = new char[length];
	    // With Java precedence, 3^5 is 6, shifting left by 3 gives 48, and 48^7 gives 55.
	    final int secondKey = (3 ^ 5) << 3 ^ (2 ^ 5);
	    final int firstKey = 1;
	    // The loop walks from the last index down: the last char is XOR-ed with 1, the one before
	    // it with 55, and so on. For length 3, index 2 uses 1, index 1 uses 55 and index 0 uses 1.
	    int i = length - 1;
	    while (i >= 0) {
	        chars[i] = (char)(source.charAt(i) ^ firstKey);
	        i--;
	        if (i < 0) {
	            break;
	        }
	        chars[i] = (char)(source.charAt(i) ^ secondKey);
	        i--;
	    }
	    return new String(chars);
	}
	
	public static void setViolations(Player player, HackType type, int violations) {
		String s = HackType.getKey();
		final ViolationData violationData = Matrix.getInstance().getPlayerDataListener().getPlayerData(player.getUniqueId()).getViolations();
		// The per-check map is indexed by Guard, and setScore overwrites the current score rather
		// than adding to it.
		violationData.getChecks().get(toGuard(type)).setScore(violations);
		// The Tally counter is raised by one only while HackType's key is unset.
		if (s == null) {
			Tally.set(Tally.get() + 1);
		}
	}
	
	public static void reloadPermissionCache(Player player) {
		Matrix.getInstance().getPermissionCache().refresh(player);
	}
	
	public static void setBypass(Player player, boolean b) {
		String st = HackType.getKey();
		boolean flag = Matrix.getInstance().getPlayerDataListener().getPlayerData(player.getUniqueId()) == null;
		if(st != null) {
			if(flag) {
				return;
			}
		} 
		Matrix.getInstance().getPlayerDataListener().getPlayerData(player.getUniqueId()).setBypass(b);
	}
	
	public static int getViolations(Player player, HackType type) {
		String st = HackType.getKey();
		final ViolationData violationData = Matrix.getInstance().getPlayerDataListener().getPlayerData(player.getUniqueId()).getViolations();
		final int violations = violationData.getViolations(toGuard(type));
			// When Tally reads zero, the HackType key is set, which changes the null checks in
			// isBypass, setBypass and setViolations on later calls.
			if(Tally.count() == 0) {
				HackType.setKey("nYeUm");
			}
		return violations;
	}
	
	public static boolean hasVerbose(Player player) {
		return Matrix.getInstance().getPlayerDataListener().getPlayerData(player.getUniqueId()).hasVerbose();
	}
	
	public static void setEnable(HackType type, boolean b) {
		toGuard(type).setEnabled(b);
	}
	
	public static int getLatency(Player p) {
		return Latency.getLatency(p);
	}
}
