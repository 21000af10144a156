/*
 * Listens for player moves and replays each one through a world's moving entity. The entity starts
 * at the move's origin and is moved by the move's delta, and its ground state is then read next to
 * the ground flag reported for the player. On version 8 the replay runs one event late: each event
 * is stored and replayed when the next one arrives, paired with the newer event's player and
 * ground flag.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.nms.MovingEntity;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class MovementHandler extends MovementListener {

    /**
     * The previous event seen on version 8, kept in one field for this handler whichever player
     * sent it; null until the first move.
     */
    private PlayerMoveEvent lastMove = null;

    public MovementHandler(CheckContext context) {
        super(context);
        setPriority(CheckPriority.MONITOR);
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        Player player = event.getPlayer();
        boolean onGround = PlayerFlags.isOnGround(player);
        if(VersionInfo.getVersion() == 8){
            // Replay the previous move event before remembering the current one
            if(lastMove != null){
                updateMovingEntity(player,lastMove,onGround,event);
            }
            lastMove = event;

            // Swaps in a copy of the destination so the stored event holds its own Location
            // object.
            lastMove.setTo(lastMove.getTo().clone());
        }else{
            updateMovingEntity(player,event,onGround,event);
        }

    }

    private void updateMovingEntity(Player player,
                                    PlayerMoveEvent eventToUpdate,
                                    boolean onGround,
                                    PlayerMoveEvent event){
        MovingEntity movingEntity = Matrix.getInstance().getNmsManager().getEntityProvider().getMovingEntity(player.getWorld());
        // Init the moving entity
        movingEntity.setLocation(eventToUpdate.getFrom().toVector());

        // Move the entity by the event's delta, lowered slightly
        Vector direction = eventToUpdate.getTo().toVector().subtract(eventToUpdate.getFrom().toVector());
        // The extra -0.001 on Y means even a flat move pushes the entity slightly downward.
        movingEntity.move(direction.getX(), direction.getY() -0.001, direction.getZ());

        boolean nowFlag = movingEntity.isOnGround();
        if(onGround != nowFlag){
            // A mismatch with the reported ground state is not acted upon
        }
    }
}
