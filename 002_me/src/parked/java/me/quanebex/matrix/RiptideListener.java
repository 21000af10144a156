/*
 * On a trident riptide launch, looks up the player's data by UUID and adds a fixed velocity entry
 * of (1.5, 4.0, 3.0). Players without data are ignored.
 */
package me.quanebex.matrix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;

public class RiptideListener implements Listener {
    @EventHandler
    public void onPlayerRiptide(PlayerRiptideEvent playerRiptideEvent) {
        Player player = playerRiptideEvent.getPlayer();
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }
        playerData.getVelocityData().addVelocity(1.5, 4.0D, 3.0);
    }
}
