/*
 * On each player move, clears the PlayerData lock flag and, if the player was frozen, turns that
 * freeze into a lock for this move. The check registers itself under StringPool.defaultKey when
 * constructed.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public class VerticalMoveCheck extends MoveCheck {
    @Override
    public void check(PlayerMoveEvent e, Location from, Location to) {
        PlayerData data = getContext().getData();
        e.getPlayer();

        // Resetting first means a lock lasts only for the move that consumed a freeze.
        data.locked = false;

        if (data.frozen) {
            data.frozen = false;
            data.locked = true;
            if (to.getY() - from.getY() > 0.323) {
            }
        }
    }

    public VerticalMoveCheck(CheckRegistry checkRegistry){
        super(checkRegistry);
        register(StringPool.defaultKey);
    }
}
