/*
 * Bukkit event carrying one game player; Lombok @Data generates the constructor and getter for
 * gamer, and getPlayer returns that gamer's Bukkit player.
 */
package ua.zennedor.api.game.event;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import ua.zennedor.api.game.GamePlayer;

@Data
@EqualsAndHashCode(callSuper = false)
public class GamerJoinEvent<G extends GamePlayer> extends Event {

	private static final HandlerList handlers = new HandlerList();

	public Player getPlayer() {
		return gamer.getPlayer();
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	/**
	 * Bukkit finds listeners through this static method, so it must return the same list as
	 * getHandlers.
	 */
	public static HandlerList getHandlerList() {
		return handlers;
	}

	private final G gamer;
}
