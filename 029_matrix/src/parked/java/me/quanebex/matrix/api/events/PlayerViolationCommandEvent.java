/*
 * Cancellable Bukkit event that carries a player, a HackType and a command string. The fields are
 * set once in the constructor and read through getters, and listeners can veto the event through
 * the cancelled flag.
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
    private boolean cancelled = false;

    public Player getPlayer() {
        return this.player;
    }

    public String getCommand() {
        return this.command;
    }

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // Passes true as the async flag when built off the main server thread. Bukkit requires an
        // event fired from another thread to be flagged async.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.hackType = hackType;
        this.command = command;
    }

    /**
     * One static HandlerList is shared by every instance. Both getHandlers and the static
     * getHandlerList return it, and Bukkit looks up the static method when registering listeners.
     */
    private static final HandlerList handlerList = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public HackType getHackType() {
        return hackType;
    }
}
