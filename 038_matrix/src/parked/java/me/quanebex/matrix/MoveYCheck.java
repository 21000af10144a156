/*
 * Toggles the tracked sneaking flag on each move: a move that follows a liquid mark consumes that
 * mark and sets sneaking, while any other move clears sneaking.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveYCheck extends Check {

    public MoveYCheck(CheckData data) {
        super(data);
        setType(Guard.MOVE_Y);
    }

    @Override
    public void onMove(final PlayerMoveEvent e, final Location from, final Location to) {

        TrackingData d = getData().getTrackingData();
        e.getPlayer();
        if (d.inLiquid) {
            d.inLiquid = false;

            d.sneaking = true;
            if (to.getY() - from.getY() <= 0.323) {
                return;
            }

        } else {
            d.sneaking = false;
        }
    }
}
