/*
 * Bukkit event that carries a player, a detection type and a command string, and lets listeners
 * cancel it through the cancelled flag. Handlers are registered through the single static handler
 * list, which both the static getHandlerList and getHandlers return, as Bukkit requires.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private HackType hackType;
    private Player player;
    private String command;
    private boolean cancelled = false;

    private static final HandlerList HANDLER_LIST = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // Marks the event asynchronous exactly when it is built off the main server thread, so it
        // matches the thread that will fire it.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.hackType = hackType;
        this.command = command;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public HackType getHackType() {
        return hackType;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public Player getPlayer() {
        return player;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }
}
