/*
 * On each player move event, clears the shared MovementState's moving flag and sets it again only
 * when the state was marked in air, clearing inAir in the same step. The state comes from the
 * player data held by BaseCheck, so other code reading these flags sees the change.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveCheck extends BaseCheck {
    public MoveCheck(CheckContext context) {
        super(context);
        this.setCheckType(FlowGuard.MOVEMENT);
    }

    @Override
    public void onMove(PlayerMoveEvent playerMoveEvent, Location fromLoc, Location toLoc) {
        MovementState movementState = this.getPlayerData().getMovementState();

        playerMoveEvent.getPlayer();
        movementState.moving = false;

        if (movementState.inAir) {
            movementState.moving = true;
            movementState.inAir = false;
        }
    }
}
