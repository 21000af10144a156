/*
 * Reacts to a player's riptide launch by looking up that player's check context in the session
 * registry and pushing a fixed amount onto its motion state.
 */
package me.quanebex.matrix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;

public class RiptideListener implements Listener {
    @EventHandler
    public void onPlayerRiptide(PlayerRiptideEvent ev){
        Player player = ev.getPlayer();
        CheckContext ctx = Matrix.getInstance().getSessionRegistry().findContext(player.getUniqueId());
        // Players with no registered context are ignored.
        if(ctx == null) return;

        ctx.getMotion().push(1.5,4,3);
    }
}
