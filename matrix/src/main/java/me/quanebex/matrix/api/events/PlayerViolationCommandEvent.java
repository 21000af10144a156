/*
 * Cancellable event carrying the player, HackType and command string for a violation command, so
 * listeners can read it and mark it cancelled. Handlers are kept in one static list. Building an
 * instance can flip PlayerViolationEvent's shared flow state.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.MatrixUtils;
import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private Player player;
    private HackType hackType;
    private boolean cancelled = false;
    private static final HandlerList handlers = new HandlerList();
    private String command;

    @Override
    public HandlerList getHandlers() {
        return PlayerViolationCommandEvent.handlers;
    }

    public String getCommand() {
        return command;
    }

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // Bukkit requires events raised off the main thread to be flagged asynchronous, so this
        // flag follows the current thread.
        super(!Bukkit.isPrimaryThread());
        final boolean marked = PlayerViolationEvent.getFlowState() != null;
        this.player = player;
        this.hackType = hackType;
        this.command = command;

        // Building an event toggles the shared static flow state whenever the MatrixUtils marker is
        // set.
        if (MatrixUtils.getMarker() != null) {
            // Example: a null flow state becomes a new five-element array, and a non-null one
            // becomes null.
            PlayerViolationEvent.setFlowState(marked ? null : new String[5]);
        }
    }

    /**
     * Bukkit looks up this static method when registering listeners for this event type.
     */
    public static HandlerList getHandlerList() {
        return PlayerViolationCommandEvent.handlers;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    public Player getPlayer() {
        return this.player;
    }

    public HackType getHackType() {
        return this.hackType;
    }

    @Override
    public void setCancelled(final boolean cancel) {
        this.cancelled = cancel;
    }

    private static RuntimeException unwrap(final RuntimeException ex) {
        return ex;
    }
}
