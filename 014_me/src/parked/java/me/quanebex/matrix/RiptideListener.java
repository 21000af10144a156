/*
 * Reacts to a player's riptide launch by looking up that player's stored data. If data exists, it
 * sets the velocity on the data's motion record to fixed values.
 */
package me.quanebex.matrix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;

public class RiptideListener implements Listener {
    @EventHandler
    public void onPlayerRiptide(PlayerRiptideEvent event){
        Player player = event.getPlayer();
        PlayerData data = Matrix.getInstance().getDataManager().getPlayerData(player.getUniqueId());
        // missing player data is skipped
        if (data == null) {
            return;
        }
        // These are constant components and do not depend on the event's details.
        data.getMotion().setVelocity(1.5, 4, 3);
    }
}
