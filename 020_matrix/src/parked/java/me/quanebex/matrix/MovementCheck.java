/*
 * Replays each player move through a world-bound moving entity that starts at the move's origin
 * and is stepped by its displacement. On server version 8 the check runs one event behind: each
 * move is held in lastMove and examined when the next move arrives, so the first move is only
 * stored.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.nms.MovingEntity;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class MovementCheck extends ViolationCounter {
    public MovementCheck(CheckContext2 context2) {
        super(context2);
        setType(CheckType.MOVEMENT);
    }

    private PlayerMoveEvent lastMove = null;

    @Override
    public void onPlayerMove(PlayerMoveEvent event, Location from, Location to) {
        Player player = event.getPlayer();
        boolean isExempt = PlayerExemptions.isExempt(player);

        {
            if (ServerVersion.getVersion() == 8) {
                if (lastMove != null) checkMovement(player, lastMove, isExempt, event);
                lastMove = event;
                // The held event gets its own clone of the destination, so later changes to the
                // live event's location don't reach the stored copy.
                lastMove.setTo(lastMove.getTo().clone());
            } else {
                checkMovement(player, event, isExempt, event);
            }
        }
    }

    private void checkMovement(Player player, PlayerMoveEvent event, boolean isExempt, PlayerMoveEvent moveEvent) {
        MovingEntity entity = Matrix.getInstance().getNmsManager().getEntityFactory().createMovingEntity(player.getWorld());

        entity.setPosition(event.getFrom().toVector());
        
        // Example: from (0, 64, 0) to (0.3, 64, 0.1) gives (0.3, 0, 0.1), which move then receives
        // as (0.3, -0.001, 0.1).
        Vector vector = event.getTo().toVector().subtract(event.getFrom().toVector());

        entity.move(vector.getX(), vector.getY() - 0.001, vector.getZ());
        
        // The result is computed but not acted on.
        boolean detectedAsFlying = entity.isFlying();
    }
}
