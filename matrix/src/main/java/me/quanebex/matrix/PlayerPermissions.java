/*
 * Stores per-player permission overrides keyed by permission node. An explicit entry, true or
 * false, wins; without one, the answer comes from the player's live Bukkit permissions. Equality
 * covers the player id and the full override map.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;

public class PlayerPermissions {
   private UUID playerId;
   private Map<String, Boolean> permissions;

   public PlayerPermissions(UUID playerId) {
      this.playerId = playerId;
      this.permissions = new HashMap();
   }

   public UUID getPlayerId() {
      return this.playerId;
   }

   public void setPermission(String permission, boolean value) {
      // A later call for the same node overwrites the earlier value; a stored false denies the
      // node even when the server would grant it.
      this.permissions.put(permission, value);
   }

   public boolean hasPermission(String permission) {
      // The fallback is computed only when no entry exists, so the player must be online unless
      // an entry is present.
      Boolean value = this.permissions.get(permission);
      return value != null ? value : Bukkit.getPlayer(this.playerId).hasPermission(permission);
   }

   @Override
   public int hashCode() {
      // Combines the id and map hashes, so adding an override changes the hash of an instance
      // already used as a key.
      int result = this.playerId != null?this.playerId.hashCode():0;
      result = 31 * result + (this.permissions != null?this.permissions.hashCode():0);
      return result;
   }

   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o != null && this.getClass() == o.getClass()) {
         PlayerPermissions that = (PlayerPermissions)o;
         if(this.playerId != null) {
            if(!this.playerId.equals(that.playerId)) {
               return false;
            }
         } else if(that.playerId != null) {
            return false;
         }

         // Maps are equal only when they hold the same nodes with the same values.
         return this.permissions != null?this.permissions.equals(that.permissions):that.permissions == null;
      } else {
         return false;
      }
   }
}
