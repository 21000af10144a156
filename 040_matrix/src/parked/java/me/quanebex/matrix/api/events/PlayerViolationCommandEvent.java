/*
 * A cancellable Bukkit event carrying a player, a HackType and a command string. It is created as
 * asynchronous whenever it is constructed off the server's primary thread. The constructor also
 * raises PlayerViolationEvent's counter by one when ServerStats' value is non-zero.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.ServerStats;
import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable{
	
	private Player player;
	private HackType hackType;
    private boolean cancelled = false;
    private String command;
    private static final HandlerList HANDLERS = new HandlerList();
	
	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled=cancelled;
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

	/**
	 * Bukkit finds an event's handler list through this static method, so it returns the same
	 * shared HANDLERS as getHandlers.
	 */
	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
		super(!Bukkit.isPrimaryThread());
		int counter = PlayerViolationEvent.getCounter();
		this.player = player;
		this.hackType = hackType;
		this.command = command;
	    if (ServerStats.getValue() != 0) {
	      PlayerViolationEvent.setCounter(counter + 1);
	    }
	}

	public HandlerList getHandlers() {
		return HANDLERS;
	}

}
