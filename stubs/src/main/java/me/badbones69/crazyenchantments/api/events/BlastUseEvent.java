// Stand-in for CrazyEnchantments' API (me.badbones69.crazyenchantments.api.events.BlastUseEvent): a player's Blast
// enchantment goes off, breaking the blocks around the one mined.
package me.badbones69.crazyenchantments.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BlastUseEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;

    public BlastUseEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
