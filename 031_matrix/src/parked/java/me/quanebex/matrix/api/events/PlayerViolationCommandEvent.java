/*
 * Defines a cancellable Bukkit event that carries a player, a HackType and a command string;
 * listeners can read these values and cancel the event. Bukkit finds its handlers through the
 * shared static HandlerList. Creating an event may also raise PlayerViolationEvent's counter,
 * depending on Tally.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.Tally;
import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
	/**
	 * Bukkit needs the static getHandlerList and the instance getHandlers to return this same
	 * list.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private HackType hackType;
	private String command;
	private boolean cancelled = false;
	
	public HackType getHackType() {
		return hackType;
	}
	
    public static HandlerList getHandlerList() {
        return PlayerViolationCommandEvent.handlers;
    }
    
    @Override
    public HandlerList getHandlers() {
        return PlayerViolationCommandEvent.handlers;
    }
	
	public String getCommand() {
		return command;
	}
	
	@Override
	public void setCancelled(boolean b) {
		cancelled = b;
	}
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}
	
	public PlayerViolationCommandEvent(final Player player,final HackType hackType, final String command) {
        // The event is marked async when it is built off the main thread; Bukkit rejects an async
        // event fired on the main thread and a sync event fired from another thread.
        super(!Bukkit.isPrimaryThread());
        final int k = PlayerViolationEvent.get();
        this.player = player;
        this.hackType = hackType;
        this.command = command;
        // The counter read before the fields were set is written back one higher only when
        // Tally.count() is zero.
        if(Tally.count() == 0)
        	PlayerViolationEvent.set(k + 1);           
    }
	
	public Player getPlayer() {
		return player;
	}
}
