/*
 * Keeps a list of open InventoryMenu sessions and updates each one every 5 server ticks. The
 * constructor both registers the event listener and starts the repeating task. Each tick drops
 * sessions whose owner is offline or whose menu is no longer the owner's top inventory. Clicks by
 * a session's owner go to handleClick with the raw slot. Close and quit events remove the session.
 */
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

public class SessionTracker extends BukkitRunnable implements Listener {
	private List<InventoryMenu> sessions;

	public SessionTracker() {
		this.sessions = new ArrayList<>();
		Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
		// No delay, then a repeat every 5 ticks.
		this.runTaskTimer(Matrix.getInstance(), 0L, 5L);
	}

	@Override
	public void run() {
		// tick menu sessions
		tickSessions();
	}

	public void addSession(final InventoryMenu inventoryMenu) {
		this.sessions.add(inventoryMenu);
	}

	public void removeSession(final InventoryMenu inventoryMenu) {
		this.sessions.remove(inventoryMenu);
	}

	public void tickSessions() {
		// Update runs before pruning, so a session that is about to be dropped still gets this
		// tick's update.
		this.sessions.forEach(InventoryMenu::update);
		if (this.sessions.size() > 0) {
			// Stale sessions are collected and removed after the loop, because removing from the
			// ArrayList inside forEach would throw ConcurrentModificationException.
			final Set<InventoryMenu> deletedMenu = new HashSet<>();
			this.sessions.forEach(session -> {
				// 玩家如果离线, 删除会话
				if(session.getOwner() == null || !session.getOwner().isOnline()) {
					deletedMenu.add(session);
					return;
				}
				// 如果玩家的物品栏不等于Inventory, 删除会话
				if (!session.getOwner().getOpenInventory().getTopInventory().equals(session.getInventory())) {
					deletedMenu.add(session);
				}
			});

			this.sessions.removeAll(deletedMenu);
		}
	}

	@EventHandler
	public void onInventoryClick(final InventoryClickEvent event) {
		final Player player = (Player) event.getWhoClicked();
		final InventoryMenu session = findByInventory(event.getInventory());

		if(session == null)
			return;

		if(!session.getOwner().equals(player)) // 若正在点击的Player与循环一致
			return;

		// Raw slots count the top inventory first, so a slot at or beyond its size is in the
		// player's own inventory.
		session.handleClick(event.getRawSlot());

		// The click is cancelled after handling, so items in the menu cannot be moved.
		event.setCancelled(true);
	}

	@EventHandler
	public void onInventoryClose(final InventoryCloseEvent event) {
		// If no session matches, this passes null, which ArrayList.remove ignores.
		this.removeSession(findByInventory(event.getInventory()));
	}

	@EventHandler
	public void onPlayerQuit(final PlayerQuitEvent event) {
		final InventoryMenu session = findByPlayer(event.getPlayer());
		if(session != null)
			this.removeSession(session); // 若正在退出的Player与循环一致
	}

	/**
	 * Linear scan that returns the first match or null.
	 */
	public InventoryMenu findByInventory(final Inventory inventory) {
		for (final InventoryMenu session : this.sessions) {
			if (session.getInventory().equals(inventory)) {
				return session;
			}
		}
		return null;
	}

	public InventoryMenu findByPlayer(final Player player) {
		for (final InventoryMenu session : this.sessions) {
			if (session.getOwner().equals(player)) {
				return session;
			}
		}
		return null;
	}
}
