/*
 * On every move this clears pendingCheck in the shared CheckData; if flagged was set, it consumes
 * the flag and sets pendingCheck instead.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveCheck extends CheckBase {

    public MoveCheck(CheckContext context) {
        super(context);
        this.setKind(Guard.moveKind);
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {

        CheckData data = this.getContext().getData();
        event.getPlayer();
        
        // Cleared first, so a pending check set by one move is gone again on the next move.
        data.pendingCheck = false;
        if(!data.flagged) return;
        // A flagged move is consumed and turned into a pending check
        data.flagged = false;
        data.pendingCheck = true;
    }
         
}
