/*
 * Builds the plugin's chest menus from YAML config sections and opens them for a player. Each of
 * the four static methods creates a 45-slot inventory and walks the keys of one or two config
 * sections. Every entry becomes an ItemStack, built from a material by name or numeric id, an
 * amount, an optional damage value, a name, lore with & colour codes and placeholders, and an
 * optional skull owner. The stack is then placed by a slots list, a single slot or an "a-b" range.
 * The main menu reads Quests.getMainGui(), while the other three read gui.get() under a prefix
 * built from the TypeGUI constant. Per-player values come from Quests.data: levels.<name>.<quest>,
 * the realized.<name> list of finished quests, and the execute.<name> entry for a running kill
 * quest.
 */
package mc.purestudio.mQuests;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mc.purestudio.mQuests.Quests.TypeGUI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no state, and each method both builds and opens its menu, so every call rebuilds the menu
 * from the current config and player data.
 */
public class GuiManager
{

	/**
	 * Opens the top-level menu from main.items. An entry may hold a quest key; that key picks
	 * which stored level fills %level% in its lore, and entries without it keep %level% as
	 * written.
	 */
	public static void MainGui(Player player)
	{
		// 45 slots means five rows of nine, so usable indices are 0 to 44. The title is read
		// through getMessageGui.
		Inventory inv = Bukkit.createInventory(null, 45, Quests.getMessageGui(TypeGUI.MAIN,"main.title"));
		 // main.items must exist, since its key set is read directly. getKeys(false) yields only
		 // direct children, so each child is one button.
		 for (String s : Quests.getMainGui().getConfigurationSection("main.items").getKeys(false))
		 {
			 ItemStack stack;
			 // A material value that IntUtil.isInt rejects is looked up by name through
			 // getMessageGui; an integer is taken as a numeric material id. The amount is read the
			 // same way in both branches.
			 if (!IntUtil.isInt(Quests.getMainGui().getString("main.items."+s+".material"))) {
			 stack = new ItemStack(Material.getMaterial(Quests.getMessageGui(TypeGUI.MAIN,"main.items."+s+".material")), Quests.getMainGui().getInt("main.items."+s+".amount"));
			 } else {
			     stack = new ItemStack(Material.getMaterial(Quests.getMainGui().getInt("main.items."+s+".material")), Quests.getMainGui().getInt("main.items."+s+".amount"));
			 }
			 // data is optional and becomes the stack's durability value, narrowed to a short.
			 if (Quests.getMainGui().contains("main.items."+s+".data")) {
				 stack.setDurability((short) Quests.getMainGui().getInt("main.items."+s+".data"));
			 }
	    	ItemMeta meta = stack.getItemMeta();
		    meta.setDisplayName(Quests.getMessageGui(TypeGUI.MAIN,"main.items."+s+".name"));
		    // Lore is built only when the entry lists it. Each line has & turned into the § colour
		    // prefix, and line order is kept.
		    if (Quests.getMainGui().contains("main.items."+s+".lore")) {
			    ArrayList<String> lore = new ArrayList<>();
			    for (String key : Quests.getMainGui().getStringList("main.items."+s+".lore")){
			   	 key = key.replace("&","§");
			   	 // For an entry whose quest is x, the player's level is read from
			   	 // levels.<playerName>.x, so a stored 3 turns "Level: %level%" into "Level: 3".
			   	 if (Quests.getMainGui().contains("main.items."+s+".quest")) {
		 				key = key.replace("%level%", Quests.data.getInt("levels."+player.getName()+"."+Quests.getMainGui().getString("main.items."+s+".quest")) + "");
		 			}
			   	lore.add(key);
			   }
			    meta.setLore(lore);
		    }
		    // The edited name and lore reach the stack only here, so the skull step below works on
		    // a stack that already has them.
		    stack.setItemMeta(meta);
		    // When skull is set, the stack is replaced by what StackUtil.setSkullOwner returns,
		    // and all later placement uses that result.
		    if (Quests.getMainGui().contains("main.items."+s+".skull")) {
		        stack = StackUtil.setSkullOwner(stack,Quests.getMessageGui(TypeGUI.MAIN,"main.items."+s+".skull"));
		    }
		    // slots and slot are checked independently, so an entry with both is placed in every
		    // listed slot and also by slot.
		    if (Quests.getMainGui().contains("main.items."+s+".slots")) {
		    	if (!Quests.getMainGui().getIntegerList("main.items."+s+".slots").isEmpty()) {
			    	for (int i : Quests.getMainGui().getIntegerList("main.items."+s+".slots")) {
			    		inv.setItem(i, stack);
			    	}
		    	}
		    }
		    // A slot value that is not an integer is read as an inclusive range "a-b".
		    if (Quests.getMainGui().contains("main.items."+s+".slot")) {
		 			 if (!IntUtil.isInt(Quests.getMainGui().getString("main.items."+s+".slot"))) {
		 				 try 
		 				 {
		 					 // For "9-17", a is 9 and b is 17, and the loop fills slots 9 through
		 					 // 17, the whole second row. A value such as "9-" or one with
		 					 // non-numeric parts fails to parse; the catch then logs the entry key
		 					 // and skips the range.
		 					 String[] slots = Quests.getMainGui().getString("main.items."+s+".slot").split("-");
		 					 int a = Integer.parseInt(slots[0]);
		 					 int b = Integer.parseInt(slots[1]);
		 					 // Candidate indices run from 0 to 55, and & evaluates both bounds;
		 					 // only indices inside [a, b] receive the stack.
		 					 for (int i : new int[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55}) {
		 						 if (a <= i & i <= b) inv.setItem(i, stack); 
		 					 }
		 				 } 
		 				 catch (Exception ex) { Bukkit.getLogger().severe("Slot of item " + s +" is not valid."); ex.printStackTrace(); }
		 			 } else {
		 				 // A plain integer is used directly as the slot index.
		 				 inv.setItem(Quests.getMainGui().getInt("main.items."+s+".slot"), stack); 
		 			 }
		    }
		 }
		 // The menu opens only after all entries are placed. Where two entries share a slot, the
		 // later one in key order has already overwritten the earlier.
		 player.openInventory(inv);
	}

	/**
	 * Opens the per-category main menu from the <gui>_main section of gui.get(). It follows the
	 * same layout rules as MainGui, except that every lore line gets %level% replaced.
	 */
	public static void QuestMainGui(TypeGUI gui, Player player)
	{
		// For a constant whose toString is ABC, k becomes abc_main, so the title is at
		// abc_main.title and the buttons are under abc_main.items. Locale.ROOT keeps the
		// lowercasing independent of the server locale.
		String k = gui.toString().toLowerCase(Locale.ROOT)+"_main";
		Inventory inv = Bukkit.createInventory(null, 45, Quests.getMessageGui(gui,k+".title"));
		for (String s : gui.get().getConfigurationSection(k+".items").getKeys(false))
		{
			ItemStack stack;
			 // A name goes through getMessageGui and an integer is used as a numeric id, as in
			 // MainGui.
			 if (!IntUtil.isInt(gui.get().getString(k+".items."+s+".material"))) {
				 stack = new ItemStack(Material.getMaterial(Quests.getMessageGui(gui,k+".items."+s+".material")),gui.get().getInt(k+".items."+s+".amount"));
			 } else {
				 stack = new ItemStack(Material.getMaterial(gui.get().getInt(k+".items."+s+".material")),gui.get().getInt(k+".items."+s+".amount"));
			 }
			 if (gui.get().contains(k+".items."+s+".data")) {
				 stack.setDurability((short) gui.get().getInt(k+".items."+s+".data"));
			 }
	    	ItemMeta meta = stack.getItemMeta();
		    meta.setDisplayName(Quests.getMessageGui(gui,k+".items."+s+".name"));
		    if (gui.get().contains(k+".items."+s+".lore")) {
			    ArrayList<String> lore = new ArrayList<>();
			    // The quest name for %level% is taken from the config key prefix with "_main"
			    // removed, so lore levels do not depend on how the title is written.
			    String quest = k.replace("_main", "");
			    for (String key : gui.get().getStringList(k+".items."+s+".lore")){
			   	 key = key.replace("&","§");
			   	 // Every line is checked for %level%, which gets the current player's stored level
			   	 // for that quest, or whatever getInt returns when none is stored.
			   	 key = key.replace("%level%", Quests.data.getInt("levels."+player.getName()+"."+quest) + "");
			   	 lore.add(key);
			   }
			    meta.setLore(lore);
		    }
		    stack.setItemMeta(meta);
		    // The skull step comes after the meta is set, and its returned stack replaces the
		    // built one.
		    if (gui.get().contains(k+".items."+s+".skull")) {
		        stack = StackUtil.setSkullOwner(stack,Quests.getMessageGui(gui,k+".items."+s+".skull"));
		    }
		    // Both slots and slot may apply to one entry, as in MainGui.
		    if (gui.get().contains(k+".items."+s+".slots")) {
		    	if (!gui.get().getIntegerList(k+".items."+s+".slots").isEmpty()) {
			    	for (int i : gui.get().getIntegerList(k+".items."+s+".slots")) {
			    		inv.setItem(i, stack);
			    	}
		    	}
		    }
		    if (gui.get().contains(k+".items."+s+".slot")) {
		 			 if (!IntUtil.isInt(gui.get().getString(k+".items."+s+".slot"))) {
		 				 try 
		 				 {
		 					 // An "a-b" range fills every slot from a to b inclusive; parse
		 					 // failures are logged with the entry key.
		 					 String[] slots = gui.get().getString(k+".items."+s+".slot").split("-");
		 					 int a = Integer.parseInt(slots[0]);
		 					 int b = Integer.parseInt(slots[1]);
		 					 for (int i : new int[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55}) {
		 						 if (a <= i & i <= b) inv.setItem(i, stack); 
		 					 }
		 				 } 
		 				 catch (Exception ex) { Bukkit.getLogger().severe("Slot of item " + s +" is not valid."); ex.printStackTrace(); }
		 			 } else {
		 				 inv.setItem(gui.get().getInt(k+".items."+s+".slot"), stack); 
		 			 }
		    }
		}
		// Opened after all entries are placed, so later entries win shared slots.
		player.openInventory(inv);
	}

	/**
	 * Opens the quest list from the <gui>_quests section. Decorative <gui>_quests.items entries
	 * come first, then one button per <gui>_quests.quests entry, whose lore shows the player's
	 * progress on that quest.
	 */
	public static void QuestsMenu(TypeGUI gui, Player player)
	{
		// k is the lowercased constant name plus _quests, for example abc_quests.
		String k = gui.toString().toLowerCase(Locale.ROOT)+"_quests";
		Inventory inv = Bukkit.createInventory(null, 45, Quests.getMessageGui(gui,k+".title"));
		for (String s : gui.get().getConfigurationSection(k+".items").getKeys(false))
		{
			ItemStack stack;
			// Decorative buttons are built exactly like those in QuestMainGui, apart from the
			// %level% quest name below.
			if (!IntUtil.isInt(gui.get().getString(k+".items."+s+".material"))) {
				stack = new ItemStack(Material.getMaterial(Quests.getMessageGui(gui,k+".items."+s+".material")),gui.get().getInt(k+".items."+s+".amount"));
			} 
			else {
				stack = new ItemStack(Material.getMaterial(gui.get().getInt(k+".items."+s+".material")),gui.get().getInt(k+".items."+s+".amount"));
			}
			if (gui.get().contains(k+".items."+s+".data")) {
				stack.setDurability((short) gui.get().getInt(k+".items."+s+".data"));
			}
	    	ItemMeta meta = stack.getItemMeta();
		    meta.setDisplayName(Quests.getMessageGui(gui,k+".items."+s+".name"));
		    if (gui.get().contains(k+".items."+s+".lore")) {
			    ArrayList<String> lore = new ArrayList<>();
			    // Here the quest name for %level% is the resolved title text of this menu with any
			    // "_main" removed, not the config prefix. The level is then read from
			    // levels.<playerName>.<that text>.
			    String quest = Quests.getMessageGui(gui,k+".title").replace("_main", "");
			    for (String key : gui.get().getStringList(k+".items."+s+".lore")){
				   	 key = key.replace("&","§");
				   	 key = key.replace("%level%", Quests.data.getInt("levels."+player.getName()+"."+quest) + "");
				   	 lore.add(key);
				   }
				    meta.setLore(lore);
			    }
			    stack.setItemMeta(meta);
			    if (gui.get().contains(k+".items."+s+".skull")) {
			        stack = StackUtil.setSkullOwner(stack,Quests.getMessageGui(gui,k+".items."+s+".skull"));
			    }
			    if (gui.get().contains(k+".items."+s+".slots")) {
			    	if (!gui.get().getIntegerList(k+".items."+s+".slots").isEmpty()) {
				    	for (int i : gui.get().getIntegerList(k+".items."+s+".slots")) {
				    		inv.setItem(i, stack);
				    	}
			    	}
			    }
			    if (gui.get().contains(k+".items."+s+".slot")) {
			 			 if (!IntUtil.isInt(gui.get().getString(k+".items."+s+".slot"))) {
			 				 try 
			 				 {
			 					 String[] slots = gui.get().getString(k+".items."+s+".slot").split("-");
			 					 int a = Integer.parseInt(slots[0]);
			 					 int b = Integer.parseInt(slots[1]);
			 					 for (int i : new int[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55}) {
			 						 if (a <= i & i <= b) inv.setItem(i, stack); 
			 					 }
			 				 } 
			 				 catch (Exception ex) { Bukkit.getLogger().severe("Slot of item " + s +" is not valid."); ex.printStackTrace(); }
			 			 } else {
			 				 inv.setItem(gui.get().getInt(k+".items."+s+".slot"), stack); 
			 			 }
			    }
		}
		// <gui>_quests.quests must exist. Each entry's quest subsection gives the name, the type
		// (compared below against sell-items and kill-mobs) and the target amounts used for the
		// progress numbers.
		for (String s : gui.get().getConfigurationSection(k+".quests").getKeys(false))
		{
			ItemStack stack;
			if (!IntUtil.isInt(gui.get().getString(k+".quests."+s+".material"))) {
				stack = new ItemStack(Material.getMaterial(Quests.getMessageGui(gui,k+".quests."+s+".material")),gui.get().getInt(k+".quests."+s+".amount"));
			} 
			else {
				stack = new ItemStack(Material.getMaterial(gui.get().getInt(k+".quests."+s+".material")),gui.get().getInt(k+".quests."+s+".amount"));
			}
			if (gui.get().contains(k+".quests."+s+".data")) {
				stack.setDurability((short) gui.get().getInt(k+".quests."+s+".data"));
			}
	    	ItemMeta meta = stack.getItemMeta();
		    meta.setDisplayName(Quests.getMessageGui(gui,k+".quests."+s+".name"));
		    if (gui.get().contains(k+".quests."+s+".lore")) {
		    	// status depends only on whether the quest name is in the player's realized list:
		    	// status.yea from the plugin config if it is, status.not otherwise.
		    	String status;
		    	if (Quests.data.getStringList("realized."+player.getName()).contains(gui.get().getString(k+".quests."+s+".quest.name"))) {
		    		status = Quests.inst.getConfig().getString("status.yea");
		    	} else {
		    		status = Quests.inst.getConfig().getString("status.not");
		    	}
		    	// status2 stays null unless the type is sell-items or kill-mobs. For sell-items it
		    	// is status.realized once finished and status.item-take before that.
		    	String status2 = null;
		    	// Each quest entry that has lore needs quest.type, since its value is compared
		    	// with equals.
		    	if (gui.get().getString(k+".quests."+s+".quest.type").equals("sell-items"))
			   	 {
		    		if (Quests.data.getStringList("realized."+player.getName()).contains(gui.get().getString(k+".quests."+s+".quest.name"))) {
			    		status2 = Quests.inst.getConfig().getString("status.realized");
			    	} else {
			    		status2 = Quests.inst.getConfig().getString("status.item-take");
			    	}
			   	 } else if (gui.get().getString(k+".quests."+s+".quest.type").equals("kill-mobs")) {	
			   		if (Quests.data.getStringList("realized."+player.getName()).contains(gui.get().getString(k+".quests."+s+".quest.name"))) {
			    		status2 = Quests.inst.getConfig().getString("status.realized");
			    	} else if (Quests.data.contains("execute."+player.getName()+".name") && Quests.data.getString("execute."+player.getName()+".name").equals(gui.get().getString(k+".quests."+s+".quest.name"))) {
			    		// Once stored kills reach mobs-amount (>=), status2 is status.final, and
			    		// before that status.setted. A kill quest that is neither finished nor
			    		// active shows status.set.
			    		if (Quests.data.getInt("execute."+player.getName()+".kills") >= gui.get().getInt(k+".quests."+s+".quest.mobs-amount")) {
				    		status2 = Quests.inst.getConfig().getString("status.final");
				    	} else {
				    		status2 = Quests.inst.getConfig().getString("status.setted");
				    	}
			    	} else {
			    		status2 = Quests.inst.getConfig().getString("status.set");
			    	}
			   	} 
			   	// killmobs is the kill count shown in lore, capped at mobs-amount. A finished
			   	// quest shows the full amount, and an active one min(kills, mobs-amount): 13 kills
			   	// of 10 shows 10, and 7 of 10 shows 7. Any other case shows 0.
			   	int killmobs = 0;
			   	if (gui.get().getString(k+".quests."+s+".quest.type").equals("kill-mobs")) {
			   		if (Quests.data.getStringList("realized."+player.getName()).contains(gui.get().getString(k+".quests."+s+".quest.name"))) {
			   			killmobs = gui.get().getInt(k+".quests."+s+".quest.mobs-amount");
			   		} else if (Quests.data.getString("execute."+player.getName()+".name") != null) {
			   			if (Quests.data.getString("execute."+player.getName()+".name").equals(gui.get().getString(k+".quests."+s+".quest.name"))) {
				    		if (Quests.data.getInt("execute."+player.getName()+".kills") > gui.get().getInt(k+".quests."+s+".quest.mobs-amount")) {
				    			killmobs = gui.get().getInt(k+".quests."+s+".quest.mobs-amount");
				    		} else if (Quests.data.getInt("execute."+player.getName()+".kills") <= gui.get().getInt(k+".quests."+s+".quest.mobs-amount")) {
				    			killmobs = Quests.data.getInt("execute."+player.getName()+".kills");
				    		}
				    	}
			   		}	    	
			   	}
			   	// items is the sell-items progress count, also capped at the required amount.
			   	int items = 0;
			   	if (gui.get().getString(k+".quests."+s+".quest.type").equals("sell-items"))
			   	 {
			   		int u = 0;
			        // Sums the stack sizes of inventory items whose type matches quest.sell-item
			        // looked up by name, so stacks of 40 and 32 give u = 72. Empty slots come back
			        // as null and are skipped.
			        for (ItemStack item : player.getInventory().getContents()) { 
						if (item != null && item.getType().equals(Material.getMaterial(gui.get().getString(k+".quests."+s+".quest.sell-item")))) {
							u+=item.getAmount();
						}
			        }
			        // A finished quest shows the full sell-item-amount whatever the player holds.
			        // Otherwise u is capped, so 72 held against 64 required shows 64, and 20 held
			        // shows 20.
			        if (Quests.data.getStringList("realized."+player.getName()).contains(gui.get().getString(k+".quests."+s+".quest.name"))) {
			    		items = gui.get().getInt(k+".quests."+s+".quest.sell-item-amount");
			    	} else {
			    		if (u > gui.get().getInt(k+".quests."+s+".quest.sell-item-amount"))
			    		{
			    			items = gui.get().getInt(k+".quests."+s+".quest.sell-item-amount");
			    		} else
			    		{
			    			items = u;
			    		}     		
			    	}
			    	
			   	 }
			    // %status% and %status2% are replaced on every line. %killmobs% is replaced only
			    // for kill-mobs quests and %items% only for sell-items quests, so the other
			    // placeholder stays as written.
			    ArrayList<String> lore = new ArrayList<>();
			    for (String key : gui.get().getStringList(k+".quests."+s+".lore")){
			   	 key = key.replace("&","§");
			   	 key = key.replace("%status%", status);
			   	 key = key.replace("%status2%", status2);
			   	 if (gui.get().getString(k+".quests."+s+".quest.type").equals("kill-mobs")) {
			   	 key = key.replace("%killmobs%", killmobs + "");
			   	 }
			   	 if (gui.get().getString(k+".quests."+s+".quest.type").equals("sell-items")) {
				   	 key = key.replace("%items%", items + "");
				   	 }
			   	 lore.add(key);
			   }
			    meta.setLore(lore);
		    }
		    stack.setItemMeta(meta);
		    // Quest buttons try a non-empty slots list first, then slot, and with neither are
		    // handed to addItem. Unlike the decorative buttons, only one of these placements
		    // applies.
		    if (gui.get().contains(k+".quests."+s+".slots") && !gui.get().getIntegerList(k+".quests."+s+".slots").isEmpty()) {
			    	for (int i : gui.get().getIntegerList(k+".quests."+s+".slots")) {
			    		inv.setItem(i, stack);
			    	}
		    } else if (gui.get().contains(k+".quests."+s+".slot")) {
		    	 if (!IntUtil.isInt(gui.get().getString(k+".quests."+s+".slot"))) {
	 				 try 
	 				 {
	 					 String[] slots = gui.get().getString(k+".quests."+s+".slot").split("-");
	 					 int a = Integer.parseInt(slots[0]);
	 					 int b = Integer.parseInt(slots[1]);
	 					 // Same inclusive "a-b" range handling as the decorative buttons.
	 					 for (int i : new int[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55}) {
	 						 if (a <= i & i <= b) inv.setItem(i, stack); 
	 					 }
	 				 } 
	 				 catch (Exception ex) { Bukkit.getLogger().severe("Slot of item " + s +" is not valid."); ex.printStackTrace(); }
	 			 } else {
	 				 inv.setItem(gui.get().getInt(k+".quests."+s+".slot"), stack); 
	 			 }
		    } else inv.addItem(stack);
		    
		}
		// Decorative buttons are placed before quest buttons, so a quest button overwrites a
		// decorative one in the same slot.
		player.openInventory(inv);
	}

	
	/**
	 * Opens the reward shop from the <gui>_shop section. Decorative <gui>_shop.items entries come
	 * first, then <gui>_shop.shop-items, whose look depends on whether the player has finished the
	 * quest each one names.
	 */
	public static void ShopMenu(TypeGUI gui, Player player)
	{
		// k is the lowercased constant name plus _shop, for example abc_shop.
		String k = gui.toString().toLowerCase(Locale.ROOT)+"_shop";
		Inventory inv = Bukkit.createInventory(null, 45, Quests.getMessageGui(gui,k+".title"));
		for (String s : gui.get().getConfigurationSection(k+".items").getKeys(false))
		{
			ItemStack stack;
			 if (!IntUtil.isInt(gui.get().getString(k+".items."+s+".material"))) {
				 stack = new ItemStack(Material.getMaterial(Quests.getMessageGui(gui,k+".items."+s+".material")),gui.get().getInt(k+".items."+s+".amount"));
			 } else {
				 stack = new ItemStack(Material.getMaterial(gui.get().getInt(k+".items."+s+".material")),gui.get().getInt(k+".items."+s+".amount"));
			 }
			 if (gui.get().contains(k+".items."+s+".data")) {
				 stack.setDurability((short) gui.get().getInt(k+".items."+s+".data"));
			 }
	    	ItemMeta meta = stack.getItemMeta();
		    meta.setDisplayName(Quests.getMessageGui(gui,k+".items."+s+".name"));
		    if (gui.get().contains(k+".items."+s+".lore")) {
			    ArrayList<String> lore = new ArrayList<>();
			    // As in QuestsMenu, %level% uses the resolved title text with "_main" removed as
			    // the quest name.
			    String quest = Quests.getMessageGui(gui,k+".title").replace("_main", "");
			    for (String key : gui.get().getStringList(k+".items."+s+".lore")){
			   	 key = key.replace("&","§");
			   	 key = key.replace("%level%", Quests.data.getInt("levels."+player.getName()+"."+quest) + "");
			   	 lore.add(key);
			   }
			    meta.setLore(lore);
		    }
		    stack.setItemMeta(meta);
		    if (gui.get().contains(k+".items."+s+".skull")) {
		        stack = StackUtil.setSkullOwner(stack,Quests.getMessageGui(gui,k+".items."+s+".skull"));
		    }
		    if (gui.get().contains(k+".items."+s+".slots")) {
		    	if (!gui.get().getIntegerList(k+".items."+s+".slots").isEmpty()) {
			    	for (int i : gui.get().getIntegerList(k+".items."+s+".slots")) {
			    		inv.setItem(i, stack);
			    	}
		    	}
		    }
		    if (gui.get().contains(k+".items."+s+".slot")) {
		 			 if (!IntUtil.isInt(gui.get().getString(k+".items."+s+".slot"))) {
		 				 try 
		 				 {
		 					 String[] slots = gui.get().getString(k+".items."+s+".slot").split("-");
		 					 int a = Integer.parseInt(slots[0]);
		 					 int b = Integer.parseInt(slots[1]);
		 					 for (int i : new int[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55}) {
		 						 if (a <= i & i <= b) inv.setItem(i, stack); 
		 					 }
		 				 } 
		 				 catch (Exception ex) { Bukkit.getLogger().severe("Slot of item " + s +" is not valid."); ex.printStackTrace(); }
		 			 } else {
		 				 inv.setItem(gui.get().getInt(k+".items."+s+".slot"), stack); 
		 			 }
		    }
		}
		// A shop item is unlocked when its quest value, resolved through getMessageGui, is in
		// realized.<playerName>. Unlocked items use material, amount, data, name, lore and
		// hide-flags; locked ones use the matching -hide keys.
		for (String s : gui.get().getConfigurationSection(k+".shop-items").getKeys(false))
		{
			ItemStack stack;
			if (!IntUtil.isInt(gui.get().getString(k+".shop-items."+s+".material"))) {
				// The name-or-id choice is made on material alone. material-hide is therefore read
				// by name when material is not an integer, and as an id when it is.
				if (Quests.data.getStringList("realized."+player.getName()).contains(Quests.getMessageGui(gui,k+".shop-items."+s+".quest"))) {
					stack = new ItemStack(Material.getMaterial(Quests.getMessageGui(gui,k+".shop-items."+s+".material")),gui.get().getInt(k+".shop-items."+s+".amount"));
		    	} else {
		    		stack = new ItemStack(Material.getMaterial(Quests.getMessageGui(gui,k+".shop-items."+s+".material-hide")),gui.get().getInt(k+".shop-items."+s+".amount-hide"));
		    	}
			} else {
				if (Quests.data.getStringList("realized."+player.getName()).contains(Quests.getMessageGui(gui,k+".shop-items."+s+".quest"))) {
					stack = new ItemStack(Material.getMaterial(gui.get().getInt(k+".shop-items."+s+".material")),gui.get().getInt(k+".shop-items."+s+".amount"));
		    	} else {
		    		stack = new ItemStack(Material.getMaterial(gui.get().getInt(k+".shop-items."+s+".material-hide")),gui.get().getInt(k+".shop-items."+s+".amount-hide"));
		    	}
			}
			 // data-hide is read only when data exists, so a locked item without data gets no
			 // durability change even if data-hide is set.
			 if (gui.get().contains(k+".shop-items."+s+".data")) {
			    if (Quests.data.getStringList("realized."+player.getName()).contains(Quests.getMessageGui(gui,k+".shop-items."+s+".quest"))) {
					stack.setDurability((short) gui.get().getInt(k+".shop-items."+s+".data"));
		    	} else {
		    		stack.setDurability((short) gui.get().getInt(k+".shop-items."+s+".data-hide"));
		    	}
			 }
			 // Both branches apply the same enchants list, so locked and unlocked items carry
			 // identical enchantments. Each entry is NAME:level: "DURABILITY:3" looks up
			 // DURABILITY by name and adds level 3.
			 if (gui.get().contains(k+".shop-items."+s+".enchants")) {
				 if (Quests.data.getStringList("realized."+player.getName()).contains(Quests.getMessageGui(gui,k+".shop-items."+s+".quest"))) {
						List<String> ench = gui.get().getStringList(k+".shop-items."+s+".enchants");
						for (String e : ench) {
							String[] e2 = e.split(":");
							stack.addEnchantment(Enchantment.getByName(e2[0].toUpperCase()), Integer.parseInt(e2[1]));
						}
			    	} else {
			    		List<String> ench = gui.get().getStringList(k+".shop-items."+s+".enchants");
						for (String e : ench) {
							String[] e2 = e.split(":");
							stack.addEnchantment(Enchantment.getByName(e2[0].toUpperCase()), Integer.parseInt(e2[1]));
						}
			    	}
				
			 }
			 // hide-flags-hide is read only when hide-flags exists. Each flag name is upper-cased
			 // and passed to ItemFlag.valueOf, so it must match a constant such as HIDE_ENCHANTS.
			 if (gui.get().contains(k+".shop-items."+s+".hide-flags")) {
				 // getItemMeta() returns a copy, so the flagged meta has to be set back on the stack
				 ItemMeta flagMeta = stack.getItemMeta();
				 if (Quests.data.getStringList("realized."+player.getName()).contains(Quests.getMessageGui(gui,k+".shop-items."+s+".quest"))) {
					 List<String> flags = gui.get().getStringList(k+".shop-items."+s+".hide-flags");
					 for (String f : flags)
					 {
						 flagMeta.addItemFlags(ItemFlag.valueOf(f.toUpperCase()));
					 }
			    	} else {
			    		List<String> flags = gui.get().getStringList(k+".shop-items."+s+".hide-flags-hide");
						 for (String f : flags)
						 {
							 flagMeta.addItemFlags(ItemFlag.valueOf(f.toUpperCase()));
						 }
			    	}
				 stack.setItemMeta(flagMeta);
			 }
	    	// The meta is fetched again only after setItemMeta(flagMeta), so it already carries
	    	// the hide flags, and setting it back below keeps them.
	    	ItemMeta meta = stack.getItemMeta();
	    	// A locked item shows name-hide instead of name.
	    	if (Quests.data.getStringList("realized."+player.getName()).contains(Quests.getMessageGui(gui,k+".shop-items."+s+".quest"))) {
	    		meta.setDisplayName(Quests.getMessageGui(gui,k+".shop-items."+s+".name"));
	    	} else {
	    		meta.setDisplayName(Quests.getMessageGui(gui,k+".shop-items."+s+".name-hide"));
	    	}
		    // lore-hide is read only when lore exists. Both lore lists get & turned into §, but no
		    // placeholders are replaced here.
		    if (gui.get().contains(k+".shop-items."+s+".lore")) {
		    	if (Quests.data.getStringList("realized."+player.getName()).contains(Quests.getMessageGui(gui,k+".shop-items."+s+".quest"))) {
			    ArrayList<String> lore = new ArrayList<>();
			    for (String key : gui.get().getStringList(k+".shop-items."+s+".lore")){
			   	 key = key.replace("&","§");
			   	 lore.add(key);
			   }
			    meta.setLore(lore);
		    	} else {
		    		ArrayList<String> lore = new ArrayList<>();
				    for (String key : gui.get().getStringList(k+".shop-items."+s+".lore-hide")){
				   	 key = key.replace("&","§");
				   	 lore.add(key);
				   }
				    meta.setLore(lore);
		    	}
		    }
		    stack.setItemMeta(meta);
		    // Shop items use the same placement order as quest buttons: a non-empty slots list,
		    // then slot, then addItem.
		    if (gui.get().contains(k+".shop-items."+s+".slots") && !gui.get().getIntegerList(k+".shop-items."+s+".slots").isEmpty()) {
			    	for (int i : gui.get().getIntegerList(k+".shop-items."+s+".slots")) {
			    		inv.setItem(i, stack);
			    	}
		    } else if (gui.get().contains(k+".shop-items."+s+".slot")) {
		 			 if (!IntUtil.isInt(gui.get().getString(k+".shop-items."+s+".slot"))) {
		 				 try 
		 				 {
		 					 String[] slots = gui.get().getString(k+".shop-items."+s+".slot").split("-");
		 					 int a = Integer.parseInt(slots[0]);
		 					 int b = Integer.parseInt(slots[1]);
		 					 // Same inclusive "a-b" range handling; a parse failure is logged with
		 					 // the shop entry key.
		 					 for (int i : new int[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55}) {
		 						 if (a <= i & i <= b) inv.setItem(i, stack); 
		 					 }
		 				 } 
		 				 catch (Exception ex) { Bukkit.getLogger().severe("Slot of item " + s +" is not valid."); ex.printStackTrace(); }
		 			 } else {
		 				 inv.setItem(gui.get().getInt(k+".shop-items."+s+".slot"), stack); 
		 			 }
		    	} else inv.addItem(stack);
		}
		// Shop items are placed after the decorative items, so they win any shared slot.
		player.openInventory(inv);
	}
}
