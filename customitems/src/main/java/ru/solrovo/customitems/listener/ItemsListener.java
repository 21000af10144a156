/*
 * Applies custom item behaviour to server events, finding the item by the UUID tag on the stack in
 * use. Block breaks drive the RADIUS, MELT and REGION types. Interactions open the ender chest for
 * ENDERCHEST items and block creative use. Hits with a SWORD add timed potion effects to the
 * target, and placing any custom item is cancelled. On quit, very long potion effects are stripped
 * from the player. Item settings such as radius, message, sounds and time are read from the config
 * under items.<name>.
 */
package ru.solrovo.customitems.listener;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import ru.solrovo.customitems.CustomItemType;
import ru.solrovo.customitems.CustomItems;
import ru.solrovo.customitems.CustomItemsPlugin;
import ru.solrovo.customitems.utils.Utils;

public class ItemsListener implements Listener {

    @EventHandler
    public void onUseItem(BlockBreakEvent event) {
        Player player = event.getPlayer();

        // Worlds listed in disable-worlds skip all break handling; the other handlers here do not
        // check this list.
        if (Utils.getStringList("disable-worlds").contains(player.getWorld().getName())) return;

        if(player.getItemInHand() != null){
            CustomItems customItem = CustomItemsPlugin.getPlugin().getManager().getItem(player.getItemInHand());
            if (customItem != null) {
                if (customItem.getType().equals(CustomItemType.RADIUS)) {
                    // The radius is read from items.<name>.radius, and the nearby blocks are
                    // handled by Utils.nearBlocks with the player passed along.
                    Utils.nearBlocks(event.getBlock().getLocation(),Utils.getInt("items." + customItem.getName() + ".radius"), event.getPlayer());
                } else if(customItem.getType().equals(CustomItemType.MELT)){
                    // Smelted drops apply only where WorldGuard lets the player build; elsewhere
                    // the normal drops stay.
                    if (WorldGuardPlugin.inst().canBuild(player, event.getBlock())) {
                        // For each listed block the normal drop is suppressed and the smelted
                        // result is given to the player, e.g. iron ore yields one iron ingot.
                        if (event.getBlock().getType() == Material.COAL_ORE) {
                            event.setDropItems(false);
                            Utils.giveItem(player, new ItemStack(Material.COAL));
                        }
                        if (event.getBlock().getType() == Material.IRON_ORE) {
                            event.setDropItems(false);
                            Utils.giveItem(player, new ItemStack(Material.IRON_INGOT));
                        }
                        if (event.getBlock().getType() == Material.GOLD_ORE) {
                            event.setDropItems(false);
                            Utils.giveItem(player, new ItemStack(Material.GOLD_INGOT));
                        }
                        if (event.getBlock().getType() == Material.COBBLESTONE) {
                            event.setDropItems(false);
                            Utils.giveItem(player, new ItemStack(Material.STONE));
                        }
                        if (event.getBlock().getType() == Material.SAND) {
                            event.setDropItems(false);
                            Utils.giveItem(player, new ItemStack(Material.GLASS));
                        }
                    }
                } else if(customItem.getType().equals(CustomItemType.REGION)){
                    // A blacklisted block cancels the break and sends the item's message, so the
                    // block stays in place.
                    if (Utils.isBlacklistBlock(event.getBlock().getType())) {
                        event.getPlayer().sendMessage(Utils.color(Utils.getString("items." + customItem.getName() + ".message")));
                        event.setCancelled(true);
                        return;
                    }
                    // The sounds setting holds two space-separated names: the first plays on break
                    // and the second on restore.
                    String[] sounds = Utils.getString("items." + customItem.getName() + ".sounds").split(" ");

                    Block block = event.getBlock();
                    Location location = event.getBlock().getLocation();
                    Material material = event.getBlock().getType();

                    // The block is cleared by hand with drops turned off, so nothing is gained,
                    // and its material is kept for the restore.
                    block.setType(Material.AIR);
                    event.setCancelled(false);
                    event.setDropItems(false);

                    location.getWorld().playSound(location, Sound.valueOf(sounds[0].toUpperCase()), 3f, 3f);

                    // Restore the broken block after the configured delay
                    Bukkit.getScheduler().runTaskLater(CustomItemsPlugin.getPlugin(), () -> {
                        // Runs time*20 ticks after the break, e.g. time: 10 gives 200 ticks, then
                        // plays the second sound and puts back the saved material.
                        location.getWorld().playSound(location, Sound.valueOf(sounds[1].toUpperCase()), 3f, 3f);
                        location.getBlock().setType(material);
                    }, Utils.getInt("items." + customItem.getName() + ".time") * 20L);
                }
            }
        }
    }

    @EventHandler
    public void onUseEnderChest(PlayerInteractEvent event){
        Player player = event.getPlayer();
        // Interactions with items that lack the tag leave the event untouched.
        CustomItems customItem = CustomItemsPlugin.getPlugin().getManager().getItem(event.getItem());
        if(customItem != null){
            // Creative players without control.bypass cannot use any custom item; the event is
            // cancelled and the creative message is sent.
            if(player.getGameMode().equals(GameMode.CREATIVE) && !player.hasPermission("control.bypass")){
                player.sendMessage(Utils.color(Utils.getMessage("creative")));
                event.setCancelled(true);
                return;
            }
            if(customItem.getType().equals(CustomItemType.ENDERCHEST)){
                ItemStack item = event.getItem();
                // Consumes one item and writes the stack back to the hand that used it before the
                // ender chest opens.
                item.setAmount(item.getAmount() - 1);

                player.getInventory().setItem(event.getHand(), item);
                player.openInventory(player.getEnderChest());
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if ((event.getDamager() instanceof Player) && (event.getEntity() instanceof LivingEntity)) {
            Player player = (Player) event.getDamager();
            LivingEntity hitPlayer = (LivingEntity) event.getEntity();
            // The main hand wins; the off-hand item is used only when the main-hand item is not
            // custom.
            CustomItems customItem = CustomItemsPlugin.getPlugin().getManager().getItem(player.getInventory().getItemInMainHand()) == null ? CustomItemsPlugin.getPlugin().getManager().getItem(player.getInventory().getItemInOffHand())
                    : CustomItemsPlugin.getPlugin().getManager().getItem(player.getInventory().getItemInMainHand());

            if (customItem != null) {
                if (customItem.getType().equals(CustomItemType.SWORD)) {
                    // Entries are NAME:LEVEL:SECONDS, so slow:2:5 gives amplifier 1 for 100 ticks
                    // on the entity that was hit.
                    Utils.getStringList("items." + customItem.getName() + ".effects").forEach(x -> {

                        String[] split = x.split(":");

                        PotionEffectType type = PotionEffectType.getByName(split[0].toUpperCase());
                        int level = Integer.parseInt(split[1]) - 1;
                        int time = Integer.parseInt(split[2]) * 20;

                        hitPlayer.addPotionEffect(new PotionEffect(type, time, level));
                    });
                }
            }
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        CustomItems customItem = CustomItemsPlugin.getPlugin().getManager().getItem(event.getItemInHand());
        // Custom items can never be placed as blocks.
        if (customItem != null)
            event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drop the long-lasting effects granted by items
        for (PotionEffect pe : event.getPlayer().getActivePotionEffects()) {
            // Only effects over 1,000,000 ticks are removed, which includes the Integer.MAX_VALUE
            // durations the manager builds; ordinary timed effects stay.
            if (pe.getDuration() > 1000000) {
                event.getPlayer().removePotionEffect(pe.getType());
            }
        }
    }
}
