/*
 * Answers permission checks for one player by UUID, letting values stored through cachePermission
 * override the player's live Bukkit permissions.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;

public class PlayerPermissions {
	private UUID playerId;
	private Map<String, Boolean> permissionCache;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		PlayerPermissions that = (PlayerPermissions) obj;
		return Objects.equals(playerId, that.playerId) &&
				Objects.equals(permissionCache, that.permissionCache);
	}

	public PlayerPermissions(UUID playerId) {
		this.playerId = playerId;
		this.permissionCache = new HashMap<>();
	}

	public boolean hasPermission2(String id) {
		Boolean value = permissionCache.get(id);
		// Only a cached entry skips the live lookup, and live results are never stored. The lookup
		// needs the player online, because Bukkit.getPlayer returns null otherwise.
		return value != null ? value : Bukkit.getPlayer(this.playerId).hasPermission(id);
	}

	@Override
	public int hashCode() {
		return 31 * (playerId == null ? 0 : playerId.hashCode())
				+ (permissionCache == null ? 0 : permissionCache.hashCode());
	}

	public void cachePermission(String key, boolean value) {
		permissionCache.put(key, value);
	}

	public UUID getPlayerId() {
		return playerId;
	}
}
