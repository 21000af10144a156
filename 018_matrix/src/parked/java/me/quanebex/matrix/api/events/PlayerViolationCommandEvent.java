/*
 * Bukkit event carrying a player, a HackType and a command, cancellable through the cancelled
 * flag. It is marked asynchronous when built off the server's main thread, and Lombok's @Getter
 * supplies the getters, including isCancelled for Cancellable.
 */
package me.quanebex.matrix.api.events;

import com.koloboke.collect.impl.AbstractContainer;

import lombok.Getter;

import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Getter
public class PlayerViolationCommandEvent extends Event implements Cancellable{
	private boolean cancelled = false;

	private Player player;
	private HackType hackType;
	private String command;

	/**
	 * Bukkit finds listeners through the static getHandlerList, which returns this same list as
	 * getHandlers.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
		super(isAsyncCall());
		this.player = player;
		this.hackType = hackType;
		this.command = command;
		if (AbstractContainer.b() == null) {
			PlayerViolationEvent.setFlags(new int[1]);
		}
	}
	
	// reads the violation event flags before the event is created off the main thread check
	private static boolean isAsyncCall() {
		PlayerViolationEvent.getFlags();
		// Bukkit rejects an async event fired on the main thread, so the flag follows the creating
		// thread.
		return !Bukkit.isPrimaryThread();
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}
	
	@Override
	public void setCancelled(boolean flag) {
		this.cancelled = flag;
	}

	
}
