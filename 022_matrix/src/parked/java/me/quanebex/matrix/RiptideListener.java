/*
 * When a player riptides, adds a fixed velocity of (1.5, 4, 3) to the motion of that player's
 * stored data, skipping players with no PlayerData entry.
 */
package me.quanebex.matrix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;

public class RiptideListener implements Listener {
    @EventHandler
    public void onPlayerRiptide(PlayerRiptideEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null)
            return;
        playerData.getMotion().addVelocity(1.5, 4, 3);
    }
}
