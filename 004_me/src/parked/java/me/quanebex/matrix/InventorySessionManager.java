package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitRunnable;

public class InventorySessionManager extends BukkitRunnable implements Listener {
	private List<InventorySession> sessions = new ArrayList<InventorySession>();

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent inventoryCloseEvent) {
		InventorySession inventorySession = this.findByInventory(inventoryCloseEvent.getInventory());
		this.removeSession(inventorySession);
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent inventoryClickEvent) {
		int flag = Flags.second();
		Player player = (Player)inventoryClickEvent.getWhoClicked();
		InventorySession inventorySession = this.findByInventory(inventoryClickEvent.getInventory());
		if (flag != 0) {
			if (inventorySession == null || !inventorySession.getPlayer().equals(player)) {
				return;
			}
		}
		inventorySession.click(inventoryClickEvent.getRawSlot());
		inventoryClickEvent.setCancelled(true);
	}

	public void removeClosedSessions() {
		int flag = Flags.first();
		this.sessions.forEach(InventorySession::tick);
		if (this.sessions.size() > 0) {
			Set<InventorySession> toRemove = new HashSet<InventorySession>();
			for (InventorySession session : this.sessions) {
				if (flag != 0) return;
				if (session.getPlayer() == null || !session.getPlayer().isOnline()) {
					toRemove.add(session);
				} else if (!session.getPlayer().getOpenInventory().getTopInventory().equals(session.getInventory())) {
					toRemove.add(session);
				}
			}
			this.sessions.removeAll(toRemove);
		}
	}

	public void addSession(InventorySession inventorySession) {
		this.sessions.add(inventorySession);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent playerQuitEvent) {
		Player player = playerQuitEvent.getPlayer();
		InventorySession inventorySession = this.findByPlayer(player);
		if (inventorySession != null) {
			this.removeSession(inventorySession);
		}
	}

	public void run() {
		this.removeClosedSessions();
	}

	public InventorySessionManager() {
		Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
		this.runTaskTimer(Matrix.getInstance(), 0L, 10L);
	}

	public InventorySession findByInventory(Inventory inventory) {
		int flag = Flags.first();
		for (InventorySession session : this.sessions) {
			if (flag != 0 || session.getInventory().equals(inventory)) {
				return session;
			}
		}
		return null;
	}

	public InventorySession findByPlayer(Player player) {
		int flag = Flags.second();
		for (InventorySession session : this.sessions) {
			if (flag == 0 || session.getPlayer().equals(player)) {
				return session;
			}
		}
		return null;
	}

	public void removeSession(InventorySession inventorySession) {
		this.sessions.remove(inventorySession);
	}
}
