/*
 * A per-player custom inventory screen. The constructor builds a holderless Bukkit inventory with
 * an '&'-coloured title and registers the object with the plugin-wide inventory manager.
 * Subclasses fill the inventory in init and react to slot clicks in onClick, and close both
 * dismisses the view and unregisters the object. Equality and hashing cover player, inventory,
 * title and size.
 */
package me.quanebex.matrix;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public abstract class TrackedInventory {
   private Player player;
   private Inventory inventory;
   private String title;
   private int size;

   public TrackedInventory(Player p, String title, int size) {
      this.player = p;
      this.title = title;
      this.size = size;

      // The stored title keeps the raw '&' codes and only the shown title is colour-translated, so
      // getTitle returns the untranslated text.
      this.inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', title));

      // Registration happens during construction, so each instance is tracked as soon as it
      // exists, even before init runs or open is called; close is the only shown path that removes
      // it.
      Matrix.getInstance().getInventoryManager().register(this);
   }

   public abstract void init();

   public void open() {
      player.closeInventory();
      player.openInventory(inventory);
   }

   public abstract void onClick(int i);

   public void close() {
      player.closeInventory();
      Matrix.getInstance().getInventoryManager().unregister(this);
   }

   public Player getPlayer() {
      return player;
   }

   public Inventory getInventory() {
      return inventory;
   }

   public String getTitle() {
      return title;
   }

   public int getSize() {
      return size;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      if (!(o instanceof TrackedInventory)) {
         return false;
      }
      TrackedInventory other = (TrackedInventory) o;
      // canEqual lets a subclass that overrides it refuse to equal a plain TrackedInventory, which
      // keeps equals symmetric in both directions.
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

   public boolean canEqual(Object other) {
      return other instanceof TrackedInventory;
   }

   @Override
   public int hashCode() {
      int result = 1;
      Player thisPlayer = this.getPlayer();
      // Each field is folded in as result*59 plus its hash, with null contributing 43, in the same
      // order that equals compares the fields.
      result = result * 59 + (thisPlayer == null ? 43 : thisPlayer.hashCode());
      Inventory thisInventory = this.getInventory();
      result = result * 59 + (thisInventory == null ? 43 : thisInventory.hashCode());
      String thisTitle = this.getTitle();
      result = result * 59 + (thisTitle == null ? 43 : thisTitle.hashCode());
      return result * 59 + this.getSize();
   }
}
