/*
 * Adds motion allowance for players when a riptide event fires, and also provides a standalone
 * helper that XOR-decodes a string with two fixed keys.
 */
package me.quanebex.matrix;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;

public class RiptideListener implements Listener {
    public static String decodeString(String string) {
        // Two fixed keys; the last character always uses this first one.
        final int n = (3 ^ 5) << 3 ^ (2 ^ 5);
        final int n2 = 4 << 3 ^ 2;
        final int length = string.length();
        final char[] array = new char[length];
        // For a string of length 3, index 2 uses the first key, index 1 the second and index 0 the
        // first again.
        int n4 = length - 1;
        // decoded from the last character backwards, alternating between the two keys
        while (n4 >= 0) {
            array[n4] = (char)(string.charAt(n4) ^ n);
            n4--;
            if (n4 < 0) {
                break;
            }
            array[n4] = (char)(string.charAt(n4) ^ n2);
            n4--;
        }
        return new String(array);
    }
    
    @EventHandler
    public void onPlayerRiptide(final PlayerRiptideEvent playerRiptideEvent) {
        final CheckContext context = Matrix.getInstance().getContextManager().getContext(playerRiptideEvent.getPlayer().getUniqueId());
        // Players with no tracked context are skipped.
        if (context == null) {
            return;
        }
        context.getMotionTracker().addAllowance(1.5, 4.0, 3.0);
    }
}
