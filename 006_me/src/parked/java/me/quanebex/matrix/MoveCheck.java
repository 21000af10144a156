package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * A move check that, on each player move, first clears the applied flag in the player's MoveData
 * and then may turn a pending flag into applied.
 */
public class MoveCheck extends Check {

    public MoveCheck(PlayerData playerData) {
        super(playerData);
        this.setType(Flags.MOVE_TYPE);
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        boolean normal = Flags.isDefault();
        MoveData moveData = this.getPlayerData().getMoveData();
        event.getPlayer();
        moveData.applied = false;
        // With the default flags and nothing pending, applied stays false. If the flags are not
        // default, the code below runs even when nothing is pending.
        if (normal && !moveData.pending) {
            return;
        }

        // a pending state is applied once and then cleared
        boolean wasPending = moveData.pending;
        moveData.pending = false;
        moveData.applied = wasPending;
    }
}
