/*
 * Listens for riptide events and applies a movement boost to the player's stored movement data;
 * also offers a static helper that reverses a per-character XOR over a string.
 */
package me.quanebex.matrix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;

public class RiptideListener implements Listener {
    public static String unscramble(String scrambled) {
        int n = scrambled.length();
        char unscrambled[] = new char[n];

        // Walking from the end, characters are XORed alternately with c and r
        char r = 0x03;
        char c = 0x4B;
        // Indices are taken from the end, so for length 3, index 2 uses c, index 1 uses r and
        // index 0 uses c again; an empty string gives an empty result.
        for (int j = n - 1; j >= 0; ) {
            unscrambled[j] = (char) (scrambled.charAt(j) ^ c);
            j--;
            if (j < 0) break;
            unscrambled[j] = (char) (scrambled.charAt(j) ^ r);
            j--;
        }
        return new String(unscrambled);
    }

    @EventHandler
    public void onPlayerRiptide(final PlayerRiptideEvent event) {
        final Player player = event.getPlayer();
        final PlayerData goofy = Matrix.getInstance().getPlayerDataManager().getData(player.getUniqueId());
        // Players without an entry in the data manager are ignored.
        if (goofy==null) return;
        goofy.getMovementData().applyBoost(1.5, 4.0, 3.0);
    }
}
