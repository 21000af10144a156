/*
 * Defines a cancellable Bukkit event that carries a player, a HackType and a command string.
 * Listeners read these through getters and can set the cancelled flag. Its constructor also
 * inverts PlayerViolationEvent's static state flag when CheckBase's cached values are null.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.CheckBase;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private Player player;
    private String command;
    private HackType hackType;

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    public Player getPlayer() {
        return this.player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // The async flag follows the constructing thread, which matches Bukkit's rule that an
        // event's async flag agree with the thread that fires it.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.hackType = hackType;
        this.command = command;
        // The flag is inverted only when CheckBase.getCachedValues() is null: a true flag becomes
        // false and a false flag becomes true.
        int v = PlayerViolationEvent.getStateFlag() ? 1 : 0;
        if(CheckBase.getCachedValues() == null) {
            PlayerViolationEvent.setStateFlag(v == 0);
        }
    }

    public String getCommand() {
        return this.command;
    }

    private boolean cancelled = false;

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    private static RuntimeException passException(RuntimeException e) {
        return e;
    }

    /**
     * All instances share this one list, and getHandlers and the static getHandlerList both return
     * it, as Bukkit's listener registration expects.
     */
    private static final HandlerList handlerList = new HandlerList();

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public HackType getHackType() {
        return this.hackType;
    }
}
