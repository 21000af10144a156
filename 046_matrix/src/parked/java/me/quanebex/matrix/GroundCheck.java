/*
 * On each move, clears the pose's confirmed ground flag and sets it again only if the pending flag
 * was set, consuming that pending flag. When the guard registry returns guards, the confirmed flag
 * is always set.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public class GroundCheck extends Guard {
   @Override
   public void onMove(PlayerMoveEvent playerMoveEvent, Location from, Location to) {
      GroundState state = this.getPose().getGroundState();
      Guard[] guards = GuardRegistry.getGuards();
      playerMoveEvent.getPlayer();
      state.confirmed = false;
      if(guards == null) {
         if(!state.pending) {
            return;
         }
         state.pending = false;
      }

      state.confirmed = true;
   }

   public GroundCheck(PlayerPose pose) {
      super(pose);
      this.setType(GuardRegistry.GROUND);
   }
}
