/*
 * Looks up a player's permissions, where overrides stored through setPermission win over the live
 * Bukkit check. Equality and hash code cover both the player id and the override map, so two
 * caches for one player with different overrides are not equal.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;

public class PermissionCache {

    private UUID player;
    private Map<String, Boolean> overrides;

    /**
     * A later call for the same permission replaces the earlier value, and no override ever
     * expires.
     */
    public void setPermission(String permission, boolean hasPermission){
        overrides.put(permission, hasPermission);
    }

    /**
     * A stored override is returned without a live check, so the player must be online only when
     * no override exists.
     */
    public boolean hasPermission2(String permission){
        Boolean override = overrides.get(permission);
        if (override != null) return override;
        return Bukkit.getPlayer(player).hasPermission(permission);
    }

    public PermissionCache(UUID player){
        this.player = player;
        overrides = new HashMap<>();
    }

    public UUID getPlayer() {
        return this.player;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != this.getClass()) return false;
        final PermissionCache other = (PermissionCache) o;
        if (this.player == null) {
            if (other.player != null) {
                return false;
            }
        } else if (!this.player.equals(other.player)) {
            return false;
        }
        if (this.overrides == null) {
            return other.overrides == null;
        }
        return this.overrides.equals(other.overrides);
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 0;
        // This folds with 31 starting from 0, and a null field adds 0, so a cache with both fields
        // null hashes to 0.
        result = PRIME * result + ((this.player == null) ? 0 : this.player.hashCode());
        result = PRIME * result + ((this.overrides == null) ? 0 : this.overrides.hashCode());
        return result;
    }
}
