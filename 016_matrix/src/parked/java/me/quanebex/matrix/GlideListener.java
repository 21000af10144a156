/*
 * Forwards a player's glide start or stop to each of that player's checks as a plain boolean. It
 * skips non-player entities, players with no data record, and players who have a bypass. It also
 * skips checks that are disabled overall or disabled in the player's current world.
 */
package me.quanebex.matrix;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityToggleGlideEvent;

public class GlideListener implements Listener {

    @EventHandler
    public void onGlideToggle(EntityToggleGlideEvent event) {
        Entity entity = event.getEntity();
        if(!(entity instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getCheckManager().getChecks()) {
            if(!check.getCheckType().isEnabled()) {
                continue;
            }

            // The bypass test does not depend on the check, so when it holds, every check in the
            // loop is skipped.
            if(playerData.hasBypass()) {
                continue;
            }

            if(!check.getCheckType().isEnabledIn(player.getWorld())) {
                continue;
            }

            check.onToggleGlide(event.isGliding());
        }
    }
}
