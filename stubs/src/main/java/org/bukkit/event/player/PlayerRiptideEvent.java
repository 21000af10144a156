// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerRiptideEvent): a player launches with a riptide trident
// (1.13 on; the 1.12 stand-in server never fires it).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerRiptideEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();

    public PlayerRiptideEvent(Player player) {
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
