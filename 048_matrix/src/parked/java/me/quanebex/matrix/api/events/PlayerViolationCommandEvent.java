/*
 * A cancellable Bukkit event carrying the player, check type and command tied to a violation,
 * which listeners can read and cancel. Building one while MatrixUtils holds a marker also installs
 * a fresh five-slot flow-state array on PlayerViolationEvent, so later PlayerViolationEvent
 * constructors set their own marker.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.MatrixUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private static final HandlerList handlerList = new HandlerList();

    private Player player;
    private HackType hackType;
    private String command;
    private boolean cancelled = false;

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public HandlerList getHandlers() {
        return handlerList;
    }

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // The event is flagged asynchronous whenever it is built off the server's main thread, as
        // Bukkit requires for events fired from other threads.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.hackType = hackType;
        this.command = command;
        if (MatrixUtils.getMarker() != null) {
            PlayerViolationEvent.setFlowState(new String[5]);
        }
    }

    public String getCommand() {
        return this.command;
    }

    public HackType getHackType() {
        return hackType;
    }
}
