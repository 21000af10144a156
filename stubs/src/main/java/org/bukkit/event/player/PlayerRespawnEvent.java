// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerRespawnEvent): a dead player comes back.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerRespawnEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();

    public PlayerRespawnEvent(Player player, Location respawnLocation, boolean isBedSpawn) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
