/*
 * Bukkit event fired when a command is about to run because a player broke a HackType check;
 * listeners can read the player, check and command, or set the Cancellable flag.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * 当 {@link Player} 玩家因 {@link HackType} 违规而运行命令时触发
 */
public class PlayerViolationCommandEvent extends Event implements Cancellable {

    /**
     * One handler list is shared by every instance; Bukkit finds it through the static
     * getHandlerList, and getHandlers returns the same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private boolean cancelled = false;
    private Player player;
    private HackType hackType;
    private String command;

    public PlayerViolationCommandEvent(Player who,HackType hackType,String command) {
        // Marks the event asynchronous when it is built off the server's main thread, which Bukkit
        // requires for events fired from other threads.
        super(!Bukkit.isPrimaryThread());
        this.player = who;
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
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
