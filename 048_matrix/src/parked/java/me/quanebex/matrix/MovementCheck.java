/*
 * Replays a player's move through a world-bound entity and compares the player's ground state with
 * the entity's after that move. In most modes onMove replays the current event at once. In mode 8
 * it keeps one event pending and replays it when the next move arrives, so the check runs one move
 * behind. Nothing happens in either path when the flag array is non-null.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.nms.MovingEntity;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class MovementCheck extends AbstractCheck {
   private PlayerMoveEvent lastEvent = null;

   public MovementCheck(CheckManager manager) {
      super(manager);
      this.setType(CheckType.SPEED);
   }

   @Override
   public void onMove(PlayerMoveEvent event, Location from, Location to) {
      String[] flags = CheckType.flags();
      Player player = event.getPlayer();
      boolean onGround = PlayerUtil.isOnGround(player);
      if (flags == null) {
         if (this.settings.getMode() == 8) {
            // in mode 8 the previous move event is checked instead of the current one
            if (this.lastEvent != null) {
               this.checkMovement(player, this.lastEvent, onGround, event);
            }

            this.lastEvent = event;
            // The destination is cloned so that later changes to the original Location object
            // cannot alter the stored event's target before it is replayed.
            this.lastEvent.setTo(this.lastEvent.getTo().clone());
         } else {
            this.checkMovement(player, event, onGround, event);
         }
      }
   }

   private void checkMovement(Player player, PlayerMoveEvent moveEvent, boolean onGround, PlayerMoveEvent currentEvent) {
      String[] flags = CheckType.flags();
      MovingEntity entity = Matrix.getInstance().getNmsManager().getEntityFactory().createEntity(player.getWorld());
      // The entity starts at the replayed event's origin, which in mode 8 is the previous move
      // rather than the current one.
      entity.setPosition(moveEvent.getFrom().toVector());
      Vector motion = moveEvent.getTo().toVector().subtract(moveEvent.getFrom().toVector());
      // Vertical motion is lowered by 0.001, so a flat move with y 0 is replayed as -0.001 and
      // pushes the entity slightly into whatever lies below it.
      entity.move(motion.getX(), motion.getY() - 0.001D, motion.getZ());
      boolean entityOnGround = entity.isOnGround();
      if (flags == null) {
         // Returns early when the player's ground state matches the entity's.
         if (onGround == entityOnGround) {
            return;
         }
      }

   }
}
