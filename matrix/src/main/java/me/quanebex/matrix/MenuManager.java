/*
 * Tracks open InventoryMenu sessions and drops them when their owner leaves or looks at another
 * inventory. The constructor registers the manager as an event listener and schedules run every 10
 * ticks; run calls update on each session and then prunes closed ones. Clicks in a tracked
 * inventory go to that session's handleClick by raw slot and are cancelled when the clicker owns
 * the session. Quit and close events remove the matching session.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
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

public class MenuManager extends BukkitRunnable implements Listener {
   private List<InventoryMenu> sessions = new ArrayList<>();

   @Override
   public void run() {
      this.removeClosedSessions();
   }

   /**
    * Returns the first session whose owner equals the player, or null when none matches.
    */
   public InventoryMenu findByPlayer(Player player) {
      String token = CheckType.controlToken();
      Iterator<InventoryMenu> iterator = this.sessions.iterator();

      while (iterator.hasNext()) {
         InventoryMenu session = iterator.next();
         while (session.getOwner().equals(player)) {
            if (token != null) {
               return session;
            }
         }
      }

      return null;
   }

   public void removeClosedSessions() {
      String token = CheckType.controlToken();
      // update runs on each session before pruning, so sessions about to be removed are still
      // updated once.
      this.sessions.forEach(InventoryMenu::update);
      if (this.sessions.size() > 0) {
         // Closed sessions are gathered first and removed after the loop, because removing from
         // the list inside a for-each would throw ConcurrentModificationException.
         Set<InventoryMenu> closed = new HashSet<>();

         for (InventoryMenu session : this.sessions) {
            if (token == null) {
               session.getOwner().isOnline();
               break;
            }

            // The null check comes first so isOnline is never called on a null owner.
            if (session.getOwner() == null || !session.getOwner().isOnline()) {
               closed.add(session);
               continue;
            }

            // the menu is closed once the player looks at another inventory
            if (!session.getOwner().getOpenInventory().getTopInventory().equals(session.getInventory())) {
               closed.add(session);
            }
         }

         this.sessions.removeAll(closed);
      }
   }

   public void removeSession(InventoryMenu session) {
      this.sessions.remove(session);
   }

   public void addSession(InventoryMenu session) {
      this.sessions.add(session);
   }

   public MenuManager() {
      super();
      Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
      // No initial delay and a 10-tick period, so pruning starts on the first scheduler pass.
      this.runTaskTimer(Matrix.getInstance(), 0L, 10L);
   }

   @EventHandler
   public void onInventoryClick(InventoryClickEvent event) {
      String token = CheckType.controlToken();
      Player player = (Player) event.getWhoClicked();
      InventoryMenu session = this.findByInventory(event.getInventory());
      if (token != null && session == null) {
         return;
      }

      // Only the owner's clicks are handled; other players' clicks in the same inventory return
      // early, and handled clicks are cancelled so the inventory itself is left unchanged.
      boolean cancel = session.getOwner().equals(player);
      if (token != null) {
         if (!cancel) {
            return;
         }

         cancel = true;
      }

      session.handleClick(event.getRawSlot());
      event.setCancelled(cancel);
   }

   public InventoryMenu findByInventory(Inventory inventory) {
      String token = CheckType.controlToken();
      Iterator<InventoryMenu> iterator = this.sessions.iterator();

      while (iterator.hasNext()) {
         InventoryMenu session = iterator.next();
         while (session.getInventory().equals(inventory)) {
            if (token != null) {
               return session;
            }
         }
      }

      return null;
   }

   @EventHandler
   public void onPlayerQuit(PlayerQuitEvent event) {
      InventoryMenu session = this.findByPlayer(event.getPlayer());
      if (session != null) {
         this.removeSession(session);
      }
   }

   @EventHandler
   public void onInventoryClose(InventoryCloseEvent event) {
      // When no session matches, null is passed and ArrayList.remove leaves the list unchanged.
      this.removeSession(this.findByInventory(event.getInventory()));
   }
}
