/*
 * Runs a four-screen potion-mixing shop through inventory events. Each screen is told apart by
 * comparing the view title with the configured names gui_1.name to gui_4.name. The first screen
 * stores the chosen base potion in CommandPotion.map1. The second builds a mixed potion from the
 * clicked potion and that base, storing the clicked potion in map3, the result in map2 and a
 * running price in map. The third leads to a confirmation screen, where the fourth charges the
 * player through Econom, takes the source potions and hands over the result, while the opener list
 * keeps the price alive across screen changes.
 */
package ru.teltelio.JetPotions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.Potion;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class EventListener implements Listener{
	/**
	 * Players who are switching from one screen to the next. While a player is listed, onClose
	 * keeps their price in CommandPotion.map. Each entry is removed by a task scheduled 10 ticks
	 * after it is added.
	 */
	private static ArrayList<Player> opener = new ArrayList<Player>();
/**
 * Handles clicks on all four screens, each checked by its own title test. Every click inside a
 * matching screen is cancelled, so no item can be taken out. On screens one to three, clicks in
 * the player's own inventory are also cancelled and otherwise ignored.
 */
@EventHandler
	public void onClick(InventoryClickEvent e) {

	Inventory inv = e.getClickedInventory();
if (!(e.getWhoClicked() instanceof Player)) {
		return;
	}
Player p = (Player) e.getWhoClicked();
	if (inv == null ) {
		return;
	}

if (e.getView().getTitle().equals(Main.getInstance().getConfig().getString("gui_1.name"))) {
	if (inv.equals(p.getInventory())) {
		e.setCancelled(true);
		return;
	}
	ItemStack i = e.getCurrentItem();
	e.setCancelled(true);
	// Only plain, splash or lingering potions start a mix. Slot 50 is excluded even when it holds
	// a potion.
	if (i != null &&
			(i.getType().equals(Material.POTION) ||
			i.getType().equals(Material.SPLASH_POTION) ||
			i.getType().equals(Material.LINGERING_POTION)) &&
	e.getSlot() != 50) {
	CommandPotion.map1.put(p, i);
	CommandPotion.gui1_2(p);
	}
}

if (e.getView().getTitle().equals(Main.getInstance().getConfig().getString("gui_2.name"))) {
	if (inv.equals(p.getInventory())) {
		e.setCancelled(true);
		return;
	}
	ItemStack i = e.getCurrentItem();
	e.setCancelled(true);
	// Step two relies on map1 already holding this player's base from step one. The clicked potion
	// must share the base's material, so a splash base only mixes with splash potions. Slot 49 is
	// excluded.
	if (i != null && i.getType().equals(CommandPotion.map1.get(p).getType()) && e.getSlot() != 49) {
	
	// The result takes the base's material but starts with no effects. Every effect below is added
	// as a custom effect, and the true flag overwrites an already added effect of the same type.
	ItemStack potion2 = new ItemStack(CommandPotion.map1.get(p).getType());
	PotionMeta pm = (PotionMeta) potion2.getItemMeta();
	pm.setDisplayName("§dСмешанное зелье");
	pm.setColor(Color.fromRGB(Main.inst.getConfig().getInt("Potion-Color")));
	//map1 - base potion
	//map2 - potion to buy
	//map3 - additional potion
	//first is additional potion(map3) and then base potion(map1)
	
	ItemStack storedItem = CommandPotion.map1.get(p);
    PotionMeta storedMeta = (PotionMeta) storedItem.getItemMeta();
	
    PotionMeta clickedMeta = (PotionMeta) i.getItemMeta();
   // Each custom effect on the clicked potion is copied and adds main-price to the running total.
   // A potion with two custom effects therefore adds twice main-price.
   if (clickedMeta.hasCustomEffects()) {
                for (PotionEffect eff : clickedMeta.getCustomEffects()) {
                	if (CommandPotion.map.containsKey(p)) {
	                		CommandPotion.map.put(p, CommandPotion.map.get(p) + Main.getInstance().getConfig().getInt("main-price"));
                	} else {
                		CommandPotion.map.put(p, Main.getInstance().getConfig().getInt("main-price"));
                	}
                	pm.addCustomEffect(eff, true);
                }
            }
   // A potion without custom effects is charged main-price once and gets one effect rebuilt from
   // its base data. Types whose effect type is null add neither an effect nor any price.
   if (!clickedMeta.hasCustomEffects() && clickedMeta.getBasePotionData() != null) {
	   PotionData pd = clickedMeta.getBasePotionData();

       Potion basePotion = new Potion(pd.getType());
       
       if (basePotion != null && pd.getType().getEffectType() != null) {
       int potionLevel = basePotion.getLevel();
       List<PotionType> upgradable = new ArrayList<PotionType>();
       
       upgradable.add(PotionType.FIRE_RESISTANCE);
       upgradable.add(PotionType.INVISIBILITY);
       upgradable.add(PotionType.NIGHT_VISION);
       upgradable.add(PotionType.SLOWNESS);
       upgradable.add(PotionType.WEAKNESS);
       
       List<PotionType> ot = new ArrayList<PotionType>();
       ot.add(PotionType.SLOWNESS);
       ot.add(PotionType.WEAKNESS);
       
       
       if (CommandPotion.map.containsKey(p)) {
       	CommandPotion.map.put(p, CommandPotion.map.get(p) + Main.getInstance().getConfig().getInt("main-price"));
       } else {
       	CommandPotion.map.put(p, Main.getInstance().getConfig().getInt("main-price"));
       }
       // Durations are in ticks. Upgraded potions get amplifier 1, lasting 420 ticks for poison
       // and regeneration and 1800 for any other type.
       if (pd.isUpgraded()) {
    	   if (pd.getType().equals(PotionType.POISON) || pd.getType().equals(PotionType.REGEN)) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 420, 1);
	             pm.addCustomEffect(pe, true);
    	   } else {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 1);
              pm.addCustomEffect(pe, true);
    	   }
       }
       // Extended potions keep amplifier 0. Slowness and weakness last 4800 ticks, poison and
       // regeneration 1800, and every other type 9600.
       if (pd.isExtended()) {
    	   if (ot.contains(pd.getType())) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 4800, 0);
    	        pm.addCustomEffect(pe, true);
    	   }
    	   if (pd.getType().equals(PotionType.POISON) || pd.getType().equals(PotionType.REGEN)) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 0);
      	        pm.addCustomEffect(pe, true);
    	   } else if (!ot.contains(pd.getType())) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 9600, 0);
      	        pm.addCustomEffect(pe, true);
    	   }
    	   
       }
       // Potions that are neither extended nor upgraded: slowness and weakness last 1800 ticks,
       // poison and regeneration 900, others 3600. For example, a plain poison potion yields
       // poison at amplifier 0 for 900 ticks and adds one main-price.
       if (pd.isExtended() == false && pd.isUpgraded() == false){
    	   if (ot.contains(pd.getType())) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 0);
    	        pm.addCustomEffect(pe, true);
    	   }
    	   if (pd.getType().equals(PotionType.POISON) || pd.getType().equals(PotionType.REGEN)) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 900, 0);
      	        pm.addCustomEffect(pe, true);
    	   } else if (!ot.contains(pd.getType())) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 3600, 0);
      	        pm.addCustomEffect(pe, true);
    	   }
    	   
       }
       }
   } 
   
   
   //storedmeta
   if (storedMeta.hasCustomEffects()) {
       // The stored base is handled the same way as the clicked potion and adds to the same total.
       // For example, a base with two custom effects mixed with a plain speed potion costs three
       // times main-price.
       for (PotionEffect eff : storedMeta.getCustomEffects()) {
       	if (CommandPotion.map.containsKey(p)) {
       		CommandPotion.map.put(p, CommandPotion.map.get(p) + Main.getInstance().getConfig().getInt("main-price"));
       	} else {
       		CommandPotion.map.put(p, Main.getInstance().getConfig().getInt("main-price"));
       	}
       	pm.addCustomEffect(eff, true);
       }
   }
   if (!storedMeta.hasCustomEffects() && storedMeta.getBasePotionData() != null) {
	   PotionData pd = storedMeta.getBasePotionData();

       Potion basePotion = new Potion(pd.getType());
       
       if (basePotion != null && pd.getType().getEffectType() != null) {
       int potionLevel = basePotion.getLevel();
       List<PotionType> upgradable = new ArrayList<PotionType>();
       
       upgradable.add(PotionType.FIRE_RESISTANCE);
       upgradable.add(PotionType.INVISIBILITY);
       upgradable.add(PotionType.NIGHT_VISION);
       upgradable.add(PotionType.SLOWNESS);
       upgradable.add(PotionType.WEAKNESS);
       
       List<PotionType> ot = new ArrayList<PotionType>();
       ot.add(PotionType.SLOWNESS);
       ot.add(PotionType.WEAKNESS);
       
       
       if (CommandPotion.map.containsKey(p)) {
       	CommandPotion.map.put(p, CommandPotion.map.get(p) + Main.getInstance().getConfig().getInt("main-price"));
       } else {
       	CommandPotion.map.put(p, Main.getInstance().getConfig().getInt("main-price"));
       }
       if (pd.isUpgraded()) {
    	   if (pd.getType().equals(PotionType.POISON) || pd.getType().equals(PotionType.REGEN)) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 420, 1);
	             pm.addCustomEffect(pe, true);
    	   } else {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 1);
              pm.addCustomEffect(pe, true);
    	   }
       }
       if (pd.isExtended()) {
    	   if (ot.contains(pd.getType())) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 4800, 0);
    	        pm.addCustomEffect(pe, true);
    	   }
    	   if (pd.getType().equals(PotionType.POISON) || pd.getType().equals(PotionType.REGEN)) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 0);
      	        pm.addCustomEffect(pe, true);
    	   } else {
    		   if (!ot.contains(pd.getType())) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 9600, 0);
      	        pm.addCustomEffect(pe, true);
    		   }
    	   }
    	   
       }
       if (pd.isExtended() == false && pd.isUpgraded() == false){
    	   if (ot.contains(pd.getType())) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 1800, 0);
    	        pm.addCustomEffect(pe, true);
    	   }
    	   // REGEN is not in ot, so this test matches exactly poison or regeneration, the same as
    	   // in the clicked-potion branch.
    	   if (pd.getType().equals(PotionType.POISON) || (pd.getType().equals(PotionType.REGEN) && !ot.contains(pd.getType()))) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 900, 0);
      	        pm.addCustomEffect(pe, true);
    	   } else {
    		   if (!ot.contains(pd.getType())) {
    		   PotionEffect pe = new PotionEffect(PotionEffectType.getByName(pd.getType().getEffectType().getName()), 3600, 0);
      	        pm.addCustomEffect(pe, true);
    		   }
    	   }
    	   
       }
       }
   } 
	ArrayList<String> lore = new ArrayList<String>();
	lore.add(" ");
	// The lore shows the total built up from both potions. It is cleared again before the result
	// is handed over on confirmation.
	lore.add("§fСтоимость: §d"+CommandPotion.map.get(p));
	lore.add("§fНажмите §dЛКМ§f для покупки");
	lore.add(" ");
	pm.setLore(lore);
	
	potion2.setItemMeta((ItemMeta) pm);
	CommandPotion.map3.put(p, i);
	CommandPotion.map2.put(p, potion2);
	// The player is listed before the next screen opens, because opening it closes the current
	// view. Otherwise onClose would drop the price just computed.
	opener.add(p);
	CommandPotion.gui1_3(p);
	Bukkit.getScheduler().runTaskLater(Main.inst, new Runnable() {
		
		@Override
		public void run() {
			opener.remove(p);
			
		}
	}, 10L);
	}
	
}

if (e.getView().getTitle().equals(Main.getInstance().getConfig().getString("gui_3.name"))) {
	if (inv.equals(p.getInventory())) {
		e.setCancelled(true);
		return;
	}
	
	ItemStack i = e.getCurrentItem();
	e.setCancelled(true);
	if (i == null) {
		return;
	}
	
	if (i.hasItemMeta() == false) {
		return;
	}
	if (i.getItemMeta().hasDisplayName() == false) {
		return;
	}
	String name = i.getItemMeta().getDisplayName();
	
	// Only the mixed potion in slot 49, recognised by its display name, leads on to the
	// confirmation screen. It is opened under the same opener protection as before.
	if (name.equals("§dСмешанное зелье") && e.getSlot() == 49) {
		e.setCancelled(true);
		opener.add(p);
		CommandPotion.gui1_4(p);
		Bukkit.getScheduler().runTaskLater(Main.inst, new Runnable() {
			
			@Override
			public void run() {
				opener.remove(p);
				
			}
		}, 10L);
	}
if (name.equals(" ")) {
	e.setCancelled(true);
}
}
if (e.getView().getTitle().equals(Main.getInstance().getConfig().getString("gui_4.name"))) {
	
	ItemStack i = e.getCurrentItem();
	e.setCancelled(true);
	if (i == null) {
		return;
	}
	
	if (i.hasItemMeta() == false) {
		return;
	}
	if (i.getItemMeta().hasDisplayName() == false) {
		return;
	}
	String name = i.getItemMeta().getDisplayName();

	// Confirm sits in slot 12. The price is read from CommandPotion.map, which step two filled.
	if (name.equals("§aПодтвердить") && e.getSlot() == 12) {
		e.setCancelled(true);
		int price = CommandPotion.map.get(p);
		// The balance is truncated to an int, so a balance of 99.9 counts as 99 and a price of 100
		// is refused.
		int money = (int)Econom.getBalance(p);
		if (money < price) {
			// %mon% is replaced by the price, and & colour codes become section-sign codes.
			p.sendMessage(Main.inst.getConfig().getString("messages.noMoney").replace("%mon%", price+"").replace("&", "§"));
			return;
		}
		// Both source potions must still be in the player's inventory; otherwise nothing is
		// removed or charged.
		if (!p.getInventory().contains(CommandPotion.map1.get(p)) || !p.getInventory().contains(CommandPotion.map3.get(p))) {
			return;
		}
		HashMap<Player, Integer> count1 = new HashMap<Player, Integer>();
		HashMap<Player, Integer> count2 = new HashMap<Player, Integer>();
		// Each matching stack is removed and counted. The base test runs first, so when base and
		// additional potion are the same item, every match lands in count1 and count2 stays empty.
		for (ItemStack content : p.getInventory().getContents()) {
			if (content != null && content.equals(CommandPotion.map1.get(p))) {
				p.getInventory().remove(content);
				if (count1.containsKey(p)){
					count1.put(p, count1.get(p) + 1);
				} else {
					count1.put(p, 1);
				}
			} else if (content != null && content.equals(CommandPotion.map3.get(p))) {
				p.getInventory().remove(content);
				if (count2.containsKey(p)){
					count2.put(p, count2.get(p) + 1);
				} else {
					count2.put(p, 1);
				}
			}	
		}
		// remove() takes every matching stack, so give back all but one of each
		if (count1.get(p) > 1) {
			// One base stack is kept as payment, and a second when both sources are the same item.
			// For example, three identical stacks give count1 3 and j 1, so one is returned and
			// two are consumed.
			int j = count1.get(p) - 1;
			if (CommandPotion.map1.get(p).equals(CommandPotion.map3.get(p))) {
				j--;
			}
			while (j > 0) {
				p.getInventory().addItem(CommandPotion.map1.get(p));
				j--;
			}
		}
		
		// getOrDefault covers the case where count2 never got an entry because both sources were
		// identical.
		if (count2.getOrDefault(p, 0)> 1) {
			int j = count2.get(p) - 1;
			while (j > 0) {
				p.getInventory().addItem(CommandPotion.map3.get(p));
				j--;
			}
		}
	            
		// Money is taken only after the balance check passed and the potions were removed.
		Econom.withdraw(p, price);
		p.closeInventory();
		
		// The item in slot 13 of the confirmation inventory has its lore, including the price
		// line, cleared. It is then added to the player's inventory.
		ItemMeta meta = e.getClickedInventory().getItem(13).getItemMeta();
		List<String> lore = new ArrayList<String>();
		
		meta.setLore(lore);
		e.getClickedInventory().getItem(13).setItemMeta(meta);
		p.getInventory().addItem(e.getClickedInventory().getItem(13));
		return;
	}
	// Cancel sits in slot 14 and only closes the screen; onClose then discards the price.
	if (name.equals("§4Отменить") && e.getSlot() == 14) {
		p.closeInventory();
	}
if (name.equals(" ")) {
	e.setCancelled(true);
}
}
}
/**
 * Closing any of the four screens discards the player's running price unless a screen change is in
 * progress, so the next mix starts from zero. map1, map2 and map3 are left as they are.
 */
@EventHandler
	public void onClose(InventoryCloseEvent e) {
	if (!(e.getPlayer() instanceof Player)) {
		return;
	}
	Player p = (Player) e.getPlayer();
	if (e.getView().getTitle().equals(Main.getInstance().getConfig().getString("gui_1.name")) || 
			e.getView().getTitle().equals(Main.getInstance().getConfig().getString("gui_4.name")) ||
			e.getView().getTitle().equals(Main.getInstance().getConfig().getString("gui_2.name")) ||
			e.getView().getTitle().equals(Main.getInstance().getConfig().getString("gui_3.name"))) {
		if (opener.contains(p) == false) {
			CommandPotion.map.remove(p);
		}
	}
}

}
