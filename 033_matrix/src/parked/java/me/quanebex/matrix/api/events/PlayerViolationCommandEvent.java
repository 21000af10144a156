/*
 * Cancellable Bukkit event that carries a player, a HackType and a command string. Listeners can
 * read these values and cancel the event, and every instance shares one static HandlerList, which
 * Bukkit reaches through getHandlerList.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.DecodeHelper;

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
     * Starts uncancelled; only setCancelled changes it.
     */
    private boolean cancelled = false;
    private static final HandlerList handlers = new HandlerList();

    public PlayerViolationCommandEvent(Player p, HackType hackType, String command) {
        // Marks the event asynchronous whenever it is built off the main thread, because Bukkit
        // refuses to fire a synchronous event from another thread.
        super(!Bukkit.isPrimaryThread());
        this.player = p;
        this.hackType = hackType;
        this.command = command;
        if (DecodeHelper.getMarkers() != null) {
            PlayerViolationEvent.setMarkers(new DecodeHelper[4]);
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Player getPlayer() {
        return this.player;
    }

    public HackType getHackType() {
        return hackType;
    }

    public String getCommand() {
        return command;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
