/*
 * Builds a chain of chest menus for mixing potions. The command opens a picker that lists the
 * player's own potions. A second menu lists potions of the same item type, beside a preview potion
 * that merges the first choice's effects. Static maps keyed by player carry state between menus:
 * map keeps a running price, map1 holds the first chosen potion, and map2 holds the item shown by
 * the result and confirmation menus. gui1_2 reads map1, and gui1_3 and gui1_4 read map2, so those
 * entries must be stored before those methods run.
 */
package ru.teltelio.JetPotions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.Potion;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class CommandPotion
  implements CommandExecutor
{
  /**
   * Running price per player. gui1_2 adds the configured main-price once for each effect it puts
   * into the preview, on top of any value already stored.
   */
  public static Map<Player, Integer> map = new HashMap();
  /**
   * The potion the player picked first. gui1_2 reads this item's type and meta without a null
   * check, so an entry must exist for the player.
   */
  public static Map<Player, ItemStack> map1 = new HashMap();
  /**
   * The item shown at slot 49 by gui1_3 and at slot 13 by gui1_4.
   */
  public static Map<Player, ItemStack> map2 = new HashMap();
  public static Map<Player, ItemStack> map3 = new HashMap();
  
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  {
    // Console and command-block senders get a message instead, because every menu is opened on a
    // Player.
    if (!(sender instanceof Player))
    {
      sender.sendMessage("§4Only Players Command!");return true;
    }
    Player p = (Player)sender;
    if (args.length >= 0) {
      gui1(p);
    }
  return false;}
  
  /**
   * Fills a 54-slot menu. Slots 0–35 list qualifying potions from the player's storage, slots
   * 36–44 form a gray divider, and slot 49 holds a red pane meaning no potions are chosen yet.
   */
  public static void gui1(Player p)
  {
    Inventory inv = Bukkit.createInventory(null, 54, Main.inst.getConfig().getString("gui_1.name"));
    
    ItemStack glass = new ItemStack(Material.STAINED_GLASS_PANE, 1);
    glass.setDurability((short)7);
    ItemMeta glassMeta = glass.getItemMeta();
    glassMeta.setDisplayName(" ");
    glass.setItemMeta(glassMeta);
    for (int i = 36; i < 45; i++) {
      inv.setItem(i, glass);
    }
    // Only slots 0–35 are read, which are the hotbar and main storage; armor and offhand slots are
    // not. At most 36 items can be added, so addItem places them in the empty slots 0–35 before it
    // reaches the divider.
    for (int i = 0; i < 36; i++)
    {
      ItemStack item = p.getInventory().getItem(i);
      if ((p.getInventory().getItem(i) != null) && ((p.getInventory().getItem(i).getType().equals(Material.POTION)) || (item.getType().equals(Material.SPLASH_POTION)) || (item.getType().equals(Material.LINGERING_POTION))))
      {
        if (item.hasItemMeta())
        {
          PotionMeta meta1 = (PotionMeta)item.getItemMeta();
          // Plain water bottles are skipped. An UNCRAFTABLE base is kept only when the potion has
          // custom effects, so a custom-effect potion with an UNCRAFTABLE base is listed but one
          // without effects is not.
          if (!meta1.getBasePotionData().getType().toString().equals("WATER"))
          {
            if (meta1.getBasePotionData().getType().toString().equals("UNCRAFTABLE"))
            {
              if (meta1.hasCustomEffects()) {
                inv.addItem(new ItemStack[] { item });
              }
            }
            else {
              inv.addItem(new ItemStack[] { item });
            }
          }
        }
      }
    }
    ItemStack potion = new ItemStack(Material.STAINED_GLASS_PANE, 1);
    potion.setDurability((short)14);
    ItemMeta potionm = potion.getItemMeta();
    potionm.setDisplayName("§cЗелья не выбраны");
    potion.setItemMeta(potionm);
    inv.setItem(49, potion);
    p.openInventory(inv);
  }
  
  /**
   * Second step: lists the other potions of the same material as the map1 choice, and builds a
   * preview potion at slot 49 that carries that choice's effects, adding to the price in map as it
   * goes.
   */
  public static void gui1_2(Player p)
  {
    Inventory inv = Bukkit.createInventory(null, 54, Main.inst.getConfig().getString("gui_2.name"));
    
    ItemStack glass = new ItemStack(Material.STAINED_GLASS_PANE, 1);
    glass.setDurability((short)7);
    ItemMeta glassMeta = glass.getItemMeta();
    glassMeta.setDisplayName(" ");
    glass.setItemMeta(glassMeta);
    for (int i = 36; i < 45; i++) {
      inv.setItem(i, glass);
    }
    for (int i = 0; i < 36; i++)
    {
      ItemStack item = p.getInventory().getItem(i);
      // Only the same material qualifies, so a splash potion matches only splash potions. Any
      // stack equal to the chosen one, identical copies included, is left out.
      if ((p.getInventory().getItem(i) != null) && (p.getInventory().getItem(i).getType().equals(((ItemStack)map1.get(p)).getType())) && (!item.equals(map1.get(p))))
      {
        if (item.hasItemMeta())
        {
          PotionMeta meta1 = (PotionMeta)item.getItemMeta();
          if (!meta1.getBasePotionData().getType().toString().equals("WATER"))
          {
            if (meta1.getBasePotionData().getType().toString().equals("UNCRAFTABLE"))
            {
              if (meta1.hasCustomEffects()) {
                inv.addItem(new ItemStack[] { item });
              }
            }
            else {
              inv.addItem(new ItemStack[] { item });
            }
          }
        }
      }
    }
    ItemStack potion2 = new ItemStack(((ItemStack)map1.get(p)).getType());
    PotionMeta pm = (PotionMeta)potion2.getItemMeta();
    pm.setDisplayName("§dСмешанное зелье");
    // The config value is read as a packed 0xRRGGBB integer; for example, 16711680 gives pure red.
    pm.setColor(Color.fromRGB(Main.inst.getConfig().getInt("Potion-Color")));
    
    ItemStack item = (ItemStack)map1.get(p);
    PotionMeta pm2 = (PotionMeta)item.getItemMeta();
    if (pm2.hasCustomEffects()) {
      // Each custom effect is copied with overwrite on and priced separately. For example, two
      // effects with a main-price of 100 add 200 to map.
      for (PotionEffect eff : pm2.getCustomEffects())
      {
        if (map.containsKey(p)) {
          map.put(p, Integer.valueOf(((Integer)map.get(p)).intValue() + Main.getInstance().getConfig().getInt("main-price")));
        } else {
          map.put(p, Integer.valueOf(Main.getInstance().getConfig().getInt("main-price")));
        }
        pm.addCustomEffect(eff, true);
      }
    }
    // Without custom effects, turn the base potion data into an explicit effect with vanilla durations
    if ((!pm2.hasCustomEffects()) && (pm2.getBasePotionData() != null) && (pm2.getBasePotionData().getType().getEffectType() != null))
    {
      // The base data becomes a single explicit effect and is priced once. Durations are in ticks,
      // at 20 per second, and amplifier 1 means level II.
      PotionData pd = pm2.getBasePotionData();
      Potion add1 = new Potion(pd.getType());
      if ((add1 != null) || (add1.getEffects() != null) && (add1.hasExtendedDuration()))
      {
        add1.getLevel();
        
        // Slowness and weakness get shorter durations than the other types in the branches below.
        List<PotionType> ot = new ArrayList();
        ot.add(PotionType.SLOWNESS);
        ot.add(PotionType.WEAKNESS);
        if (map.containsKey(p)) {
          map.put(p, Integer.valueOf(((Integer)map.get(p)).intValue() + Main.getInstance().getConfig().getInt("main-price")));
        } else {
          map.put(p, Integer.valueOf(Main.getInstance().getConfig().getInt("main-price")));
        }
        // Upgraded potions get 1800 ticks (90 s) at level II, or 420 ticks (21 s) for poison and
        // regeneration.
        if (pd.isUpgraded()) {
          if ((!pd.getType().equals(PotionType.POISON)) && (!pd.getType().equals(PotionType.REGEN)))
          {
            PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 1);
            pm.addCustomEffect(pe, true);
          }
          else
          {
            PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 420, 1);
            pm.addCustomEffect(pe, true);
          }
        }
        // Extended potions get 4800 ticks for slowness and weakness, 1800 for poison and
        // regeneration, and 9600 for every other type.
        if (pd.isExtended()) {
          if (ot.contains(pd.getType()))
          {
            PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 4800, 0);
            pm.addCustomEffect(pe, true);
          }
          if ((!pd.getType().equals(PotionType.POISON)) && (!pd.getType().equals(PotionType.REGEN)))
          {
            if (!ot.contains(pd.getType()))
            {
              PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 9600, 0);
              pm.addCustomEffect(pe, true);
            }
          }
          else
          {
            PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 0);
            pm.addCustomEffect(pe, true);
          }
        }
        // Plain potions: an ordinary swiftness potion is neither in ot nor poison or regeneration,
        // so it gets 3600 ticks (3 min) at level I. Slowness and weakness get 1800 ticks, and
        // poison and regeneration get 900.
        if ((!pd.isExtended()) && (!pd.isUpgraded())) {
          if (ot.contains(pd.getType()))
          {
            PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 0);
            pm.addCustomEffect(pe, true);
          }
          if ((!pd.getType().equals(PotionType.POISON)) && (!pd.getType().equals(PotionType.REGEN)))
          {
            if (!ot.contains(pd.getType()))
            {
              PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 3600, 0);
              pm.addCustomEffect(pe, true);
            }
          }
          else
          {
            PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 900, 0);
            pm.addCustomEffect(pe, true);
          }
        }
      }
    }
    // The meta is applied only after every effect has been added, so the preview at slot 49 shows
    // the full merged set.
    potion2.setItemMeta(pm);
    inv.setItem(49, potion2);
    p.openInventory(inv);
  }
  
  /**
   * Result menu: the same gray divider as the other menus, with the map2 item at slot 49 and
   * nothing above the divider.
   */
  public static void gui1_3(Player p)
  {
    Inventory inv = Bukkit.createInventory(null, 54, Main.inst.getConfig().getString("gui_3.name"));
    ItemStack glass = new ItemStack(Material.STAINED_GLASS_PANE, 1);
    glass.setDurability((short)7);
    ItemMeta glassMeta = glass.getItemMeta();
    glassMeta.setDisplayName(" ");
    glass.setItemMeta(glassMeta);
    for (int i = 36; i < 45; i++) {
      inv.setItem(i, glass);
    }
    inv.setItem(49, (ItemStack)map2.get(p));
    p.openInventory(inv);
  }
  
  /**
   * A 27-slot confirmation menu with a green confirm pane at slot 12, the map2 item at slot 13 and
   * a red cancel pane at slot 14.
   */
  public static void gui1_4(Player p)
  {
    Inventory inv = Bukkit.createInventory(null, 27, Main.inst.getConfig().getString("gui_4.name"));
    
    ItemStack glass = new ItemStack(Material.STAINED_GLASS_PANE, 1);
    glass.setDurability((short)5);
    ItemMeta glassMeta = glass.getItemMeta();
    glassMeta.setDisplayName("§aПодтвердить");
    glass.setItemMeta(glassMeta);
    
    ItemStack glass1 = new ItemStack(Material.STAINED_GLASS_PANE, 1);
    glass1.setDurability((short)14);
    ItemMeta glassm1 = glass.getItemMeta();
    glassm1.setDisplayName("§4Отменить");
    glass1.setItemMeta(glassm1);
    
    inv.setItem(12, glass);
    inv.setItem(14, glass1);
    inv.setItem(13, (ItemStack)map2.get(p));
    p.openInventory(inv);
  }
}
