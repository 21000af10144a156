/*
 * Cancellable Bukkit event carrying a player, a hack type and a command string, which listeners
 * read through getters and may veto with setCancelled. One static HandlerList is returned by both
 * getHandlers and getHandlerList, because Bukkit registers listeners through the static method and
 * dispatches through the instance method.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable{
	/**
	 * Starts uncancelled; the code that fires the event decides what a cancellation prevents.
	 */
	private boolean cancelled = false;

    private static final HandlerList handlers = new HandlerList();

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled  = cancelled;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
	
	public HandlerList getHandlers()
    {
        return PlayerViolationCommandEvent.handlers;
    }

    public static HandlerList getHandlerList()
    {
        return PlayerViolationCommandEvent.handlers;
    }
    
    //Data
    private Player player;
    private HackType hackType;
    private String command;
    public String getCommand() {
		return command;
	}
	public Player getPlayer() {
		return player;
	}
	public HackType getHackType() {
		return hackType;
	}

	/**
     * The event is marked asynchronous when it is not created on the main thread.
     */
    public PlayerViolationCommandEvent(Player player,HackType hackType,String command)
    {
    	// The flag is fixed at construction, so the event must be fired on the same thread that
    	// built it, or Bukkit's dispatch rejects the mismatch.
    	super(!Bukkit.isPrimaryThread());
    	this.player = player;
    	this.hackType = hackType;
    	this.command = command;
    }
}
