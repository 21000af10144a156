/*
 * Sends custom join and quit announcements to all online players. Each is gated by its enable
 * setting and by the joining or leaving player's permission, and PlaceholderAPI placeholders are
 * filled in.
 */
package ru.telberix.core.Events;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.telberix.core.Tools.Utils;

public class JoinEvent implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		if (Utils.getBoolean("Join.enable")) {
			if (e.getPlayer().hasPermission("core.events.join")) {
				for (Player players : Bukkit.getOnlinePlayers()) {
					// Join placeholders are resolved for the joining player, so every recipient
					// sees the same text.
					Utils.sendMessage(players,
							PlaceholderAPI.setPlaceholders(e.getPlayer(),
									Utils.getString("Join.format").replace("<name>", e.getPlayer().getName())));
				}
			} else {
				return;
			}
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		if (Utils.getBoolean("Quit.enable")) {
			if (e.getPlayer().hasPermission("core.events.qiut")) {
				for (Player players : Bukkit.getOnlinePlayers()) {
					// Here placeholders are resolved for each recipient, so different players may
					// see different values in the quit line.
					Utils.sendMessage(players,
							PlaceholderAPI.setPlaceholders(players,
									Utils.getString("Quit.format").replace("<name>", e.getPlayer().getName())));
				}

			} else {
				return;
			}
		}
	}

}
