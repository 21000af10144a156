/*
 * Base for per-player chest-style menus: the constructor builds a Bukkit inventory with '&' color
 * codes translated in the title and registers the menu with the plugin's menu manager, while
 * dispose closes the player's view and unregisters it. Subclasses supply click and open handling.
 * Equality and hashing compare player, inventory, title and size.
 */
package me.quanebex.matrix;

import lombok.Getter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

@Getter
public abstract class InventoryMenu {
   private Player player;
   private String title;
   private int size;
   private Inventory inventory;

   public abstract void onClick(int slot);

   public abstract void onOpen();

   /**
    * Undoes the registration done in the constructor; call it when the menu is finished.
    */
   public void dispose() {
      this.player.closeInventory();
      Matrix.getInstance().getMenuManager().unregister(this);
   }

   public InventoryMenu(Player player, String title, int size) {
      this.player = player;
      this.title = title;
      this.size = size;
      // A null holder gives the inventory no InventoryHolder; a title such as "&aShop" is shown as
      // green "Shop".
      this.inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', title));
      // The manager receives this before any subclass constructor body has run.
      Matrix.getInstance().getMenuManager().register(this);
   }

   public void refresh() {
      // Closes whatever view the player has open, then shows this menu's inventory again.
      this.player.closeInventory();
      this.player.openInventory(this.inventory);
   }

   public boolean canEqual(Object other) {
      return other instanceof InventoryMenu;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      if (!(o instanceof InventoryMenu)) {
         return false;
      }
      InventoryMenu other = (InventoryMenu) o;
      // Asking the other object keeps equality symmetric when a subclass overrides canEqual.
      if (!other.canEqual(this)) {
         return false;
      }
      Player thisPlayer = this.getPlayer();
      Player otherPlayer = other.getPlayer();
      if (thisPlayer == null ? otherPlayer != null : !thisPlayer.equals(otherPlayer)) {
         return false;
      }
      Inventory thisInventory = this.getInventory();
      Inventory otherInventory = other.getInventory();
      if (thisInventory == null ? otherInventory != null : !thisInventory.equals(otherInventory)) {
         return false;
      }
      String thisTitle = this.getTitle();
      String otherTitle = other.getTitle();
      if (thisTitle == null ? otherTitle != null : !thisTitle.equals(otherTitle)) {
         return false;
      }
      return this.getSize() == other.getSize();
   }

   @Override
   public int hashCode() {
      int result = 1;
      Player player = this.getPlayer();
      // Each field folds in as result times 59 plus its hash, with 43 standing in for null.
      result = result * 59 + (player == null ? 43 : player.hashCode());
      Inventory inventory = this.getInventory();
      result = result * 59 + (inventory == null ? 43 : inventory.hashCode());
      String title = this.getTitle();
      result = result * 59 + (title == null ? 43 : title.hashCode());
      result = result * 59 + this.getSize();
      return result;
   }
}
