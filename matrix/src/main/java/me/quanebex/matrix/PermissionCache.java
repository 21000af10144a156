/*
 * Per-player permission check that keeps explicit overrides in a HashMap. Any node not stored
 * falls back to the online Bukkit player for that UUID. setPermission records an override that
 * then wins over the server's answer. Equality and hash cover the player id and the whole override
 * map.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import org.bukkit.Bukkit;

public class PermissionCache {
   private UUID playerId;
   private Map<String, Boolean> permissions;

   public boolean hasPermission2(String permission) {
      Boolean value = this.permissions.get(permission);
      // A stored false is honoured as well. Only an absent key reaches Bukkit.getPlayer, which
      // looks the player up by UUID on every call.
      return value != null ? value : Bukkit.getPlayer(this.playerId).hasPermission(permission);
   }

   public void setPermission(String permission, boolean value) {
      this.permissions.put(permission, value);
   }

   @Override
   public int hashCode() {
      int[] flags = Intrinsics.b();
      // The hash changes whenever setPermission alters the map, so don't update a cache while it
      // sits as a key in a hashed collection.
      return 31 * (this.playerId == null?0:this.playerId.hashCode()) + (this.permissions == null?0:this.permissions.hashCode());
   }

   public UUID getPlayerId() {
      return this.playerId;
   }

   @Override
   public boolean equals(Object other) {
      int[] flags = Intrinsics.b();
      if(this == other) {
         return true;
      } else if(other == null) {
         return false;
      } else if(this.getClass() != other.getClass()) {
         return false;
      } else {
         PermissionCache cache = (PermissionCache)other;
         if(this.playerId == null) {
            if(cache.playerId != null) {
               return false;
            }
         } else if(!this.playerId.equals(cache.playerId)) {
            return false;
         }

         if(this.permissions == null) {
            if(cache.permissions != null) {
               return false;
            }
         } else if(!this.permissions.equals(cache.permissions)) {
            return false;
         }

         return true;
      }
   }

   public PermissionCache(UUID playerId) {
      this.playerId = playerId;
      this.permissions = new HashMap();
   }
}
