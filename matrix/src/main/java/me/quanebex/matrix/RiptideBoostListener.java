/*
 * Feeds riptide launches into a player's velocity tracker so the launch is counted as velocity,
 * and provides a string helper that reverses an alternating two-key XOR.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;

public class RiptideBoostListener implements Listener {
    @EventHandler
    public void onPlayerRiptide(PlayerRiptideEvent event) {
        final Player player = event.getPlayer();
        final PlayerData main = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (main == null) {
            return;
        }
        // The same fixed vector is added whatever the launch direction or the trident's
        // enchantment level.
        main.getVelocityTracker().addVelocity(1.5, 4.0, 3.0);
    }

    public static String xorDecode(String str) {
        int[] pool = Intrinsics.b();
        final int spareKey = (2 ^ 5) << 4 ^ 3;
        final int length = str.length();
        final char[] decoded = new char[length];
        final int secondKey = (2 ^ 5) << 4 ^ 3;
        int index = length - 1;
        // By Java precedence this is 80 ^ 6, which is 86, and secondKey works out to 112 ^ 3,
        // which is 115.
        final int firstKey = 5 << 4 ^ 3 << 1;
        // Walks backwards, alternating the two keys; a non-null pool uses only the first
        while (index >= 0) {
            // The last character always uses firstKey. For a string of length 3, index 2 uses
            // firstKey, index 1 uses secondKey and index 0 uses firstKey again, and an empty
            // string returns empty.
            decoded[index] = (char)(str.charAt(index) ^ firstKey);
            --index;
            if (pool != null) {
                continue;
            }
            if (index < 0) {
                break;
            }
            decoded[index] = (char)(str.charAt(index) ^ secondKey);
            --index;
        }
        return new String(decoded);
    }
}
