/*
 * Keeps the list of open inventory menus, refreshes them on a timer and routes inventory events to
 * them. The constructor both registers the event handlers and starts the timer, so a menu only
 * needs addMenu to be refreshed and to receive clicks. Closing its inventory or its player
 * quitting drops it from the list.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitRunnable;

public class MenuManager extends BukkitRunnable implements Listener {
	private List<InventoryMenu> menus = new ArrayList<>();

	public MenuManager() {
		Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
		// No initial delay, then every 10 ticks, which is half a second at the normal 20 ticks per
		// second.
		this.runTaskTimer(Matrix.getInstance(), 0, 10);
	}

	@Override
	public void run() {
		this.updateAll();
	}

	public void updateAll() {
		// onOpen runs on every tracked menu at each timer pass, not only once when the menu opens.
		menus.forEach(InventoryMenu::onOpen);
	}

	public InventoryMenu findMenu(Player player) {
		for (InventoryMenu menu : menus) {
			if (menu.getPlayer().equals(player))
				return menu;
		}
		return null;
	}

	public InventoryMenu findMenu(Inventory inventory) {
		for (InventoryMenu menu : menus) {
			if (menu.getInventory().equals(inventory))
				return menu;
		}
		return null;
	}

	public void removeMenu(InventoryMenu menu) {
		menus.remove(menu);
	}

	public void addMenu(InventoryMenu menu) {
		menus.add(menu);
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		Player p = (Player) event.getWhoClicked();
		InventoryMenu menu = findMenu(event.getInventory());
		// Clicks in an untracked inventory, or by a player other than the menu's owner, pass
		// through uncancelled.
		if (menu == null || !menu.getPlayer().equals(p))
			return;
		menu.onClick(event.getRawSlot());
		event.setCancelled(true);
	}

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		// When no menu matches, findMenu yields null and ArrayList.remove(null) just returns
		// false, so the close is ignored.
		removeMenu(findMenu(event.getInventory()));
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		InventoryMenu menu = findMenu(player);
		if (menu != null)
			removeMenu(menu);
	}
}
