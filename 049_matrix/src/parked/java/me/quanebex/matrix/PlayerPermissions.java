/*
 * Per-player permission overrides keyed by UUID: a value set here takes precedence, and otherwise
 * the check falls back to the Bukkit player's own permissions.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;

public class PlayerPermissions {
    private UUID uuid;
    private Map<String, Boolean> permissions;

    public UUID getUuid() {
        return uuid;
    }

    public PlayerPermissions(UUID uuid) {
        this.uuid = uuid;
        this.permissions = new HashMap<>();
    }

    public boolean hasPermission2(String permission) {
        Boolean value = this.permissions.get(permission);
        // An explicit false override beats a permission Bukkit would grant. With no override,
        // Bukkit.getPlayer looks the player up by UUID and returns null when they are offline, so
        // this fallback needs the player online.
        return value != null ? value : Bukkit.getPlayer(this.uuid).hasPermission(permission);
    }

    public void setPermission(String permission, boolean which) {
        // Setting the same permission again replaces the earlier override.
        this.permissions.put(permission, which);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayerPermissions that = (PlayerPermissions) o;

        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        return permissions != null ? permissions.equals(that.permissions) : that.permissions == null;
    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (permissions != null ? permissions.hashCode() : 0);
        return result;
    }

}
