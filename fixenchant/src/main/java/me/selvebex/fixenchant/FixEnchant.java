/*
 * Scans players' items for enchantment levels or attribute modifier amounts above configured
 * limits, can remove offending items, and runs a configured console command against the player.
 * Whole inventories are checked for every online player on enable and for each joining player.
 * Both hands are checked whenever a player damages an entity, and that hit is cancelled if
 * anything is found. check joins the enchantment and attribute tests, passing a remover callback
 * that only fires when "remove" is true.
 */
package me.selvebex.fixenchant;

import io.netty.util.internal.shaded.org.jctools.queues.MessagePassingQueue;

import java.util.Iterator;

import net.minecraft.server.v1_12_R1.AttributeModifier;
import net.minecraft.server.v1_12_R1.EnumItemSlot;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FixEnchant extends JavaPlugin implements Listener {

	@Override
	public void onLoad() {
		saveDefaultConfig();
	}

	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);

		// check players when plugin reloaded/enabled
		for (Player player : Bukkit.getOnlinePlayers()) {
			checkPlayer(player);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamage(final EntityDamageByEntityEvent e) {
		if (e.getDamager() instanceof Player) {
			final Player player = (Player) e.getDamager();

			// Both hands are evaluated before the OR, so an offending off-hand item is still
			// handled when the main hand already failed.
			boolean mainDetected = check(player.getInventory().getItemInMainHand(), player, pl -> pl.getInventory().setItemInMainHand(null));
			boolean offDetected = check(player.getInventory().getItemInOffHand(), player, pl -> pl.getInventory().setItemInOffHand(null));

			if (mainDetected || offDetected) {
				e.setCancelled(true);
				detected(player);
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onJoin(PlayerJoinEvent e) {
		checkPlayer(e.getPlayer());
	}

	private void checkPlayer(Player player) {
		boolean detected = false;
		for (ItemStack it : player.getInventory().getContents()) {
			// Here the remover zeroes the stack object itself instead of clearing a slot, and one
			// punishment covers any number of flagged items.
			if (check(it, player, pl -> it.setAmount(0))) {
				detected = true;
			}
		}
		if (detected) {
			detected(player);
		}
	}

	private boolean check(ItemStack item, Player player, MessagePassingQueue.Consumer<Player> remover) {
		if (item == null) return false;

		boolean detected = false;

		// Both tests run even after one matches, so the remover may be called twice for one item.
		if (checkEnchant(item, player, remover)) {
			detected = true;
		}

		if (checkAttribute(item, player, remover)) {
			detected = true;
		}

		return detected;
	}

	private boolean checkEnchant(ItemStack item, Player player, MessagePassingQueue.Consumer<Player> remover) {
		Iterator<Integer> iterator = item.getEnchantments().values().iterator();
		while (iterator.hasNext()) {
			Integer level = iterator.next();
			// With the default limit of 15, level 16 is flagged and level 15 passes. The method
			// returns on the first match.
			if (level > getConfig().getInt("max-level", 15)) {
				if (getConfig().getBoolean("remove")) {
					remover.accept(player);
				}
				return true;
			}
		}

		return false;
	}

	private boolean checkAttribute(ItemStack bukitItemStack, Player player, MessagePassingQueue.Consumer<Player> remover) {
		net.minecraft.server.v1_12_R1.ItemStack item = CraftItemStack.asNMSCopy(bukitItemStack);

		for (EnumItemSlot slot : EnumItemSlot.values()) {
			// a(slot) returns the item's attribute modifiers for that slot, d() is the modifier amount
			for (AttributeModifier m : item.a(slot).values()) {
				// With the default limit of 100.0, an amount of 100.5 is flagged and exactly 100
				// passes. The first match across all slots returns.
				if (m.d() > getConfig().getDouble("max-attr", 100.0)) {
					if (getConfig().getBoolean("remove")) {
						remover.accept(player);
					}
					return true;
				}
			}
		}
		return false;
	}

	private void detected(Player player) {
		if (getConfig().getBoolean("punish.enable")) {
			// Runs as the console, with "%player" replaced by the player's name.
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), getConfig().getString("punish.command").replace("%player", player.getName()));
		}
	}
}
