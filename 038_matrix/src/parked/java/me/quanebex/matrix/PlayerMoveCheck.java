/*
 * Replays a player's move through a simulated entity and compares whether that entity moved with
 * the player's ground state. Each move event goes straight to checkMovement, except on version 8.
 * There the previously stored event is replayed, and the current one is kept for the next call.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.nms.MovingEntity;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class PlayerMoveCheck extends Check {
    private PlayerMoveEvent lastMove = null;

    public PlayerMoveCheck(CheckContext context) {
        super(context);
        setType(CheckType.MOVEMENT);
    }

    private void checkMovement(Player player, PlayerMoveEvent event, boolean isOnGround, PlayerMoveEvent event2) {
        MovingEntity movingEntity = Matrix.getInstance().getNmsManager().getEntityFactory().createEntity(player.getWorld());
        movingEntity.setPosition(event.getFrom().toVector());
        // The delta comes from the event passed in, so on version 8 it is the stored previous move
        // rather than the current one.
        Vector vector = event.getTo().toVector().subtract(event.getFrom().toVector());
        movingEntity.moveTo(vector.getX(), vector.getY() - 0.001, vector.getZ());
        boolean moved = movingEntity.hasMoved();
        if (isOnGround == moved) {
            return;
        }
    }

    @Override
    public void onPlayerMove(PlayerMoveEvent event, Location from, Location to) {
        Player player = event.getPlayer();
        boolean isOnGround = PlayerUtil.isOnGround(player);
        if (VersionHolder.getVersion() != 8) {
            checkMovement(player, event, isOnGround, event);
            return;
        }
        // on version 8 the previously stored move event is simulated instead of the current one
        if (lastMove != null) {
            checkMovement(player, lastMove, isOnGround, event);
        }
        lastMove = event;
        // Stores a clone of the destination, so later changes to the event's original to Location
        // do not change the stored move.
        lastMove.setTo(lastMove.getTo().clone());
    }
}
