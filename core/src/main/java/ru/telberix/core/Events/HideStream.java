/*
 * Suppresses the join, quit, kick and death messages by setting them to null when the hidestream
 * setting is on.
 */
package ru.telberix.core.Events;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.telberix.core.Tools.Utils;

public class HideStream implements Listener {
	/**
	 * Read once when the listener is constructed, so later changes to the setting have no effect
	 * on this instance.
	 */
	boolean toggle = Utils.getBoolean("hidestream");

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		if (toggle)
			e.setQuitMessage(null);

	}

	@EventHandler
	public void onKill(PlayerDeathEvent e) {
		if (toggle)
			e.setDeathMessage(null);

	}

	@EventHandler
	public void onKick(PlayerKickEvent e) {
		if (toggle)
			e.setLeaveMessage(null);

	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		if (toggle)
			e.setJoinMessage(null);

	}
}
