/*
 * Defines a Bukkit event carrying a player, a HackType and a command string, so that listeners can
 * inspect it and cancel it through the Cancellable contract before the command is used.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.MatrixContext;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * The cancelled flag starts false, so the event goes ahead unless a listener sets it.
 */
public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private Player player;
    private boolean cancelled = false;
    private String command;
    private HackType hackType;
    /**
     * Bukkit needs both the instance getHandlers and the static getHandlerList to return this one
     * shared list in order to register and call listeners.
     */
    private static final HandlerList handlers = new HandlerList();

    public HandlerList getHandlers() {
        return handlers;
    }

    public String getCommand() {
        return command;
    }

    public HackType getHackType() {
        return hackType;
    }

    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    public Player getPlayer() {
        return this.player;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // Bukkit requires asynchronous events to be fired off the main thread, so the event is
        // flagged async exactly when it is built off the main thread.
        super(!Bukkit.isPrimaryThread());
        int counter = PlayerViolationEvent.getCounter();
        this.player = player;
        this.hackType = hackType;
        this.command = command;
        // The shared PlayerViolationEvent counter goes up by one only when
        // MatrixContext.getContexts() is non-null.
        if (MatrixContext.getContexts() != null) {
            PlayerViolationEvent.setCounter(++counter);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
