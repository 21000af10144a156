/*
 * A cancellable Bukkit event that carries a player, a HackType and a command string. It is
 * constructed as asynchronous when it is created off the server's main thread.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.Guard;
import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private Player player;
    private boolean cancelled = false;
    private HackType hackType;
    private String command;

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // Passing true marks the event asynchronous, so isAsynchronous() matches the thread that
        // builds it.
        super(!Bukkit.isPrimaryThread());
        int marker = PlayerViolationEvent.getMarker();
        this.player = player;
        this.hackType = hackType;
        this.command = command;
        // When Guard.getFlags() returns null, the shared marker on PlayerViolationEvent is read,
        // incremented by one and written back, so 4 becomes 5.
        if (Guard.getFlags() == null) {
            marker++;
            PlayerViolationEvent.setMarker(marker);
        }
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public String getCommand() {
        return command;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public HackType getHackType() {
        return hackType;
    }
}
