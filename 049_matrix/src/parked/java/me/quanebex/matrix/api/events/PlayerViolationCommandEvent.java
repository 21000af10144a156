/*
 * Bukkit event carrying a player, a HackType and a command string, which listeners can cancel; it
 * picks sync or async mode from the thread that constructs it.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private Player player;
    private HackType hackType;
    private String command;
    /**
     * One HandlerList is shared by all instances; Bukkit finds it through the static
     * getHandlerList, which must return the same list as getHandlers.
     */
    private static final HandlerList handlers = new HandlerList();

    public PlayerViolationCommandEvent(Player player,HackType hackType,String command) {
        // Marks the event async when it is built off the main server thread, since Bukkit expects
        // async events to come from non-main threads.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.hackType = hackType;
        this.command = command;
    }

    public Player getPlayer() {
        return player;
    }

    public HackType getHackType() {
        return hackType;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * Starts uncancelled; listeners change it through setCancelled.
     */
    private boolean cancelled = false;
    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
