package me.quanebex.matrix;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public abstract class InventoryMenu {

	private Inventory inventory;

	public String getTitle() {
		return title;
	}

	public abstract void onUpdate();

	private String title;

	@Override
	public int hashCode() {
		int result = player != null ? player.hashCode() : 0;
		result = 31 * result + (inventory != null ? inventory.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + size;
		return result;
	}

	public int getSize() {
		return size;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		InventoryMenu that = (InventoryMenu) o;

		if(size != that.size) return false;
		if(player != null ? !player.equals(that.player) : that.player != null) return false;
		if(inventory != null ? !inventory.equals(that.inventory) : that.inventory != null) return false;
		// Equality covers player, inventory, title and size, matching the fields hashed above.
		return title != null ? this.title.equals(that.title) : that.title == null;
	}

	private int size;

	public void close() {
		this.player.closeInventory();
		// The player's view is closed first, and only then is the menu dropped from the registry.
		Matrix.getInstance().getMenuRegistry().unregister(this);
	}

	private Player player;

	public InventoryMenu(Player player, String title, int size) {
		this.player = player;
		this.title = title;
		this.size = size;
		// Title '&' codes are turned into colours only for the displayed inventory; getTitle still
		// returns the raw string. Bukkit rejects chest sizes that are not a multiple of 9.
		this.inventory = Bukkit.createInventory(null, this.size, ChatColor.translateAlternateColorCodes('&', title));
		// Registration runs before any subclass constructor body, so the registry holds this menu
		// while subclass fields are still unset.
		Matrix.getInstance().getMenuRegistry().register(this);
	}

	public Player getPlayer() {
		return player;
	}

	public void open() {
		// Any inventory the player already has open is closed before this menu's inventory is
		// shown.
		this.player.closeInventory();
		this.player.openInventory(inventory);
	}


	public Inventory getInventory() {
		return inventory;
	}

	public abstract void onClickSlot(int slot);
}
