/*
 * A Bukkit event that carries a player, a HackType and a command string, and that listeners can
 * cancel through the Cancellable flag.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
    /**
     * One list shared by every instance, which Bukkit finds through the static getHandlerList when
     * listeners register.
     */
    private static final HandlerList handlers = new HandlerList();
    private Player player;
    private boolean cancelled = false;
    private HackType hackType;
    private String command;

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // The event is marked asynchronous whenever it is built off the server's main thread, so
        // Bukkit accepts it being called from that thread.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.hackType = hackType;
        this.command = command;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Player getPlayer() {
        return player;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public HackType getHackType() {
        return hackType;
    }
}
