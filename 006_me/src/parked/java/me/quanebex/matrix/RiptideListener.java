package me.quanebex.matrix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;

/**
 * Listens for Bukkit riptide events and, when the player has tracked data, adds a fixed velocity
 * to that player's velocity data. A static decodeString helper xors characters with two
 * alternating keys.
 */
public class RiptideListener implements Listener {

    @EventHandler
    public void onRiptide(PlayerRiptideEvent event) {
        boolean alternate = Flags.isAlternate();
        Player player = event.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getData(player.getUniqueId());
        // Players with no stored data are skipped, so no velocity is added for them.
        if (data != null) {
            data.getVelocityData().addVelocity(1.5D, 4.0D, 3.0D);
        }
    }

    // xors each char in place, alternating two keys from the last char backwards
    public static String decodeString(String encoded) {
        boolean normal = Flags.isDefault();
        int key1 = 4 << 4;
        int key2 = (2 ^ 5) << 3 ^ (3 ^ 5);
        char[] result = new char[encoded.length()];
        boolean useFirst = true;

        for (int i = encoded.length() - 1; i >= 0; --i) {
            result[i] = (char) (encoded.charAt(i) ^ (useFirst ? key1 : key2));
            // If Flags.isDefault() is false, useFirst never flips, so every character is xored
            // with key1.
            useFirst = !normal || !useFirst;
        }

        return new String(result);
    }
}
