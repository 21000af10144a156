/*
 * Runs the quest menus and mob-kill tracking from inventory clicks and entity deaths. onClick
 * identifies the open menu only by comparing the clicked inventory's title with coloured titles
 * from the GUI config files, and it cancels the click. It then matches the clicked item's display
 * name against configured entries to open another menu, start or hand in a quest, or buy a shop
 * entry. Quest state lives in the shared Quests.data config: execute.<player> holds the one active
 * kill quest with its kill counter, and realized.<player> lists finished quest names. onKill
 * raises that counter, and a later click on the same quest checks it, pays prizes and moves the
 * quest into realized; each change is saved through Config.save.
 */
package mc.purestudio.mQuests;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public class EventListener implements Listener {

    /**
     * Turns a main.items key into a TypeGUI constant name: quest1, quest2 and quest3 map to fixed
     * names, the four listed keys are upper-cased (for example "kyznec" gives "KYZNEC"), and any
     * other key gives an empty string.
     */
    private String getQuests (String s) {
        switch (s) {
            case "quest1":
                return "FARMER";
            case "quest2":
                return "ALXIMIK";
            case "quest3":
                return "KYZNEC";
            case "farmer":
            case "alximik":
            case "kyznec":
            case "fermer":
                return s.toUpperCase();
            default:
                return "";
        }
    }

    @EventHandler
    public void onClick (InventoryClickEvent e) {
        Inventory inv = e.getClickedInventory();
        Player p = (Player) e.getWhoClicked();
        ItemStack item = e.getCurrentItem();
        // The clicked inventory is null when the click lands outside any window, so the handler
        // returns before reading a title.
        if (inv == null) return;
        // Every branch below is chosen by this title string, and both the main-menu check and the
        // per-GUI loop run for each click.
        String title = inv.getTitle();
        // getMessageGui turns & into §, so the comparison is against the coloured title the player
        // actually sees.
        if (title.equals(Quests.getMessageGui(Quests.TypeGUI.MAIN, "main.title"))) {
            // Cancelling stops the item from being picked up or moved out of the menu.
            e.setCancelled(true);
            if (inv.equals(p.getInventory())) e.setCancelled(true);
            // Only named items act as buttons; empty slots and items without meta or a display
            // name are ignored.
            if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                String name = item.getItemMeta().getDisplayName();
                // Each key under main.items is tried; a key acts only when its name matches the
                // clicked item and it also has a quest entry.
                for (String s : Quests.getMainGui().getConfigurationSection("main.items").getKeys(false)) {
                    if (name.equals(Quests.getMessageGui(Quests.TypeGUI.MAIN, "main.items." + s + ".name"))
                    && Quests.getMainGui().contains("main.items." + s + ".quest")) {
                        // The key becomes a TypeGUI constant, for example quest2 gives ALXIMIK,
                        // and that GUI is handed to GuiManager.QuestMainGui for the player.
                        GuiManager.QuestMainGui(Quests.TypeGUI.valueOf(getQuests(s)), p);
                    }
                }
            }
        }
        // Runs on every click over all TypeGUI values, MAIN included.
        for (Quests.TypeGUI gui : Quests.TypeGUI.values()) {
            // An empty path returns the file's root section, so this walks its top-level keys; a
            // key's suffix (_main, _quests or _shop) says which kind of menu it describes.
            for (String guiKey : gui.get().getConfigurationSection("").getKeys(false)) {
                if (guiKey.endsWith("_main")) {
                    // The title stored in this _main section decides whether the click belongs to
                    // this menu.
                    if (title.equals(Quests.getMessageGui(gui, guiKey + ".title"))) {
                        e.setCancelled(true);
                        if (inv.equals(p.getInventory())) e.setCancelled(true);
                        guiKey.replace("_main", "");
                        if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                            String itemName = item.getItemMeta().getDisplayName();
                            // Buttons are looked up under <guiKey>.items, the same top-level
                            // section whose title matched.
                            for (String n : gui.get().getConfigurationSection(guiKey + ".items").getKeys(false)) {
                                if (itemName.equals(Quests.getMessageGui(gui, guiKey + ".items." + n + ".name"))) {
                                    // The quests and buy flags are checked separately, so an entry
                                    // with both set to true triggers both calls in turn.
                                    if (gui.get().getBoolean(guiKey + ".items." + n + ".quests")) {
                                        GuiManager.QuestsMenu(gui, p);
                                    }
                                    if (gui.get().getBoolean(guiKey + ".items." + n + ".buy")) {
                                        GuiManager.ShopMenu(gui, p);
                                    }
                                }
                            }
                        }
                    }
                }
                // A _quests section holds navigation items under items and selectable quests under
                // quests.
                if (guiKey.endsWith("_quests")) {
                    if (title.equals(Quests.getMessageGui(gui, guiKey + ".title"))) {
                        e.setCancelled(true);
                        if (inv.equals(p.getInventory())) e.setCancelled(true);
                        guiKey.replace("_quests", "");
                        if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                            String itemName = item.getItemMeta().getDisplayName();
                            for (String n : gui.get().getConfigurationSection(guiKey + ".items").getKeys(false)) {
                                if (itemName.equals(Quests.getMessageGui(gui, guiKey + ".items." + n + ".name"))) {
                                    // A backpage item goes back to this GUI's main menu.
                                    if (gui.get().getBoolean(guiKey + ".items." + n + ".backpage")) {
                                        GuiManager.QuestMainGui(gui, p);
                                    }
                                }
                            }
                            // Quest entries are matched by their display name; the value under
                            // quest.name is what gets recorded for the player.
                            for (String l : gui.get().getConfigurationSection(guiKey + ".quests").getKeys(false)) {
                                if (itemName.equals(Quests.getMessageGui(gui, guiKey + ".quests." + l + ".name"))) {
                                    // A quest already in the player's realized list can't be taken
                                    // or handed in again, which also keeps duplicates out of that
                                    // list.
                                    if (Quests.data.getStringList("realized." + p.getName()).contains(gui.get().getString(guiKey + ".quests." + l + ".quest.name"))) {
                                        p.sendMessage(Quests.prefix + "Вы уже выполнили это задание!");
                                        return;
                                    }
                                    // Entries without a quest subsection are display-only and do
                                    // nothing here.
                                    if (gui.get().contains(guiKey + ".quests." + l + ".quest")) {
                                        String type = gui.get().getString(guiKey + ".quests." + l + ".quest.type");
                                        // sell-items: the player hands over the required amount of
                                        // one material in a single click and is paid at once.
                                        if (type.equals("sell-items")) {
                                            // The material is looked up by its enum name, and the
                                            // stack's size is sell-item-amount.
                                            ItemStack stack = new ItemStack(Material.getMaterial(gui.get().getString(guiKey + ".quests." + l + ".quest.sell-item")),
                                                    gui.get().getInt(guiKey + ".quests." + l + ".quest.sell-item-amount"));
                                            // containsAtLeast counts matching items across all
                                            // stacks, so the amount can be gathered from several
                                            // partial stacks.
                                            if (!p.getInventory().containsAtLeast(stack,
                                                    gui.get().getInt(guiKey + ".quests." + l + ".quest.sell-item-amount"))) {
                                                p.sendMessage(Quests.prefix + "В вашем инвентаре нехватает этого ресурса!");
                                                return;
                                            }
                                            // removeItem takes that amount spread over the
                                            // player's stacks; the check above ensures enough are
                                            // present.
                                            p.getInventory().removeItem(stack);
                                            // Each prize line starts with a tag that picks its
                                            // action; a line with no known tag is skipped.
                                            for (String prize : gui.get().getStringList(guiKey + ".quests." + l + ".quest.prize")) {
                                                if (prize.startsWith("[money]")) {
                                                    // Both "[money] 250" and "[money]250" reduce to
                                                    // "250", because the spaced form is stripped first.
                                                    String value = prize
                                                            .replace("[money] ", "")
                                                            .replace("[money]", "");
                                                    // A non-numeric value makes parseInt throw
                                                    // NumberFormatException, which ends the handler at
                                                    // this prize.
                                                    int money = Integer.parseInt(value);
                                                    Econom.deposit(p, money);
                                                }
                                                if (prize.startsWith("[console]")) {
                                                    String value = prize
                                                            .replace("[console] ", "")
                                                            .replace("[console]", "");
                                                    // Runs as the console with %player_name% replaced by
                                                    // the clicking player's name.
                                                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), value.replace("%player_name%", p.getName()));
                                                }
                                                if (prize.startsWith("[level]")) {
                                                    String value = prize
                                                            .replace("[level] ", "")
                                                            .replace("[level]", "");
                                                    // Adds to the current level instead of setting it; a
                                                    // negative value lowers it.
                                                    p.setLevel(p.getLevel() + Integer.parseInt(value));
                                                }
                                                if (prize.startsWith("[exp]")) {
                                                    String value = prize
                                                            .replace("[exp] ", "")
                                                            .replace("[exp]", "");
                                                    int exp = Integer.parseInt(value);
                                                    // giveExp adds experience points, which may roll
                                                    // over into new levels, while [level] adds whole
                                                    // levels.
                                                    p.giveExp(exp);
                                                }
                                            }
                                            p.closeInventory();

                                            // The quest is recorded as finished only after every
                                            // prize line has run; the updated list is written back
                                            // and saved.
                                            List<String> finished = Quests.data.getStringList("realized." + p.getName());
                                            finished.add(gui.get().getString(guiKey + ".quests." + l + ".quest.name"));
                                            Quests.data.set("realized." + p.getName(), finished);
                                            Config.save(Quests.data, "data.yml");
                                            p.sendMessage(Quests.prefix + "Вы успешно сдали ресурсы и получили нужные призы!");
                                        }
                                        // kill-mobs takes two clicks: the first starts the quest,
                                        // and a later click on the same entry hands it in once
                                        // enough kills are counted.
                                        if (type.equals("kill-mobs")) {
                                            // A null here is taken to mean the player has no
                                            // active quest, so this one starts with its counter at
                                            // zero.
                                            if (Quests.data.getString("execute." + p.getName()) == null) {
                                                Quests.data.set("execute." + p.getName() + ".name", gui.get().getString(guiKey + ".quests." + l + ".quest.name"));
                                                Quests.data.set("execute." + p.getName() + ".mobtype", gui.get().getString(guiKey + ".quests." + l + ".quest.mobtype"));
                                                Quests.data.set("execute." + p.getName() + ".kills", 0);
                                                // The optional difficulty list is copied so onKill
                                                // can require potion effects at the moment of each
                                                // kill.
                                                if (gui.get().contains(guiKey + ".quests." + l + ".quest.difficulty")) {
                                                    Quests.data.set(
                                                            "execute." + p.getName() + ".difficulty",
                                                            gui.get().getStringList(guiKey + ".quests." + l + ".quest.difficulty"));
                                                }
                                                Config.save(Quests.data, "data.yml");
                                                p.closeInventory();
                                                p.sendMessage(Quests.prefix + "Теперь вы выполняете это задание! Вам нужно убить мобов.");
                                                return;
                                            } else {
                                                // Clicking a different kill quest while one is
                                                // active replaces it, and the old quest's kills are
                                                // discarded.
                                                if (!Quests.data.getString("execute." + p.getName() + ".name")
                                                        .equals(gui.get().getString(guiKey + ".quests." + l + ".quest.name"))) {
                                                    // Clearing the whole execute.<player> section first
                                                    // stops an old difficulty list from carrying over to
                                                    // a quest that has none.
                                                    Quests.data.set("execute." + p.getName(), null);
                                                    Quests.data.set("execute." + p.getName() + ".name", gui.get().getString(guiKey + ".quests." + l + ".quest.name"));
                                                    Quests.data.set("execute." + p.getName() + ".mobtype", gui.get().getString(guiKey + ".quests." + l + ".quest.mobtype"));
                                                    Quests.data.set("execute." + p.getName() + ".kills", 0);
                                                    if (gui.get().contains(guiKey + ".quests." + l + ".quest.difficulty")) {
                                                        Quests.data.set(
                                                                "execute." + p.getName() + ".difficulty",
                                                                gui.get().getStringList(guiKey + ".quests." + l + ".quest.difficulty"));
                                                    }
                                                    Config.save(Quests.data, "data.yml");
                                                    p.closeInventory();
                                                    p.sendMessage(Quests.prefix + "Теперь вы выполняете это задание! Вам нужно убить мобов.");
                                                    return;
                                                }
                                                // Same quest clicked again: hand-in needs kills of
                                                // at least mobs-amount; for example 7 kills against
                                                // 10 is refused and the quest stays active.
                                                if (Quests.data.getInt("execute." + p.getName() + ".kills")
                                                        < gui.get().getInt(guiKey + ".quests." + l + ".quest.mobs-amount")) {
                                                    p.closeInventory();
                                                    p.sendMessage(Quests.prefix + "Вы убили недостаточно мобов!");
                                                    return;
                                                }
                                                // With enough kills, the active record is removed
                                                // and saved before the prizes run.
                                                p.closeInventory();
                                                Quests.data.set("execute." + p.getName(), null);
                                                Config.save(Quests.data, "data.yml");
                                                for (String prize : gui.get().getStringList(guiKey + ".quests." + l + ".quest.prize")) {
                                                    if (prize.startsWith("[money]")) {
                                                        String value = prize
                                                                .replace("[money] ", "")
                                                                .replace("[money]", "");
                                                        int money = Integer.parseInt(value);
                                                        Econom.deposit(p, money);
                                                    }
                                                    if (prize.startsWith("[console]")) {
                                                        String value = prize
                                                                .replace("[console] ", "")
                                                                .replace("[console]", "");
                                                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), value.replace("%player_name%", p.getName()));
                                                    }
                                                    if (prize.startsWith("[level]")) {
                                                        String value = prize
                                                                .replace("[level] ", "")
                                                                .replace("[level]", "");
                                                        p.setLevel(p.getLevel() + Integer.parseInt(value));
                                                    }
                                                    if (prize.startsWith("[exp]")) {
                                                        String value = prize
                                                                .replace("[exp] ", "")
                                                                .replace("[exp]", "");
                                                        int exp = Integer.parseInt(value);
                                                        p.giveExp(exp);
                                                    }
                                                }
                                                // As with sell-items, the quest name joins realized,
                                                // which blocks it from being taken again.
                                                List<String> finished = Quests.data.getStringList("realized." + p.getName());
                                                finished.add(gui.get().getString(guiKey + ".quests." + l + ".quest.name"));
                                                Quests.data.set("realized." + p.getName(), finished);
                                                Config.save(Quests.data, "data.yml");
                                                p.sendMessage(Quests.prefix + "Вы убили достаточно мобов и получили нужные призы!");
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A _shop section holds navigation items under items and purchasable entries under
                // shop-items.
                if (guiKey.endsWith("_shop")) {
                    if (title.equals(Quests.getMessageGui(gui, guiKey + ".title"))) {
                        e.setCancelled(true);
                        if (inv.equals(p.getInventory())) e.setCancelled(true);
                        guiKey.replace("_shop", "");
                        if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                            String itemName = item.getItemMeta().getDisplayName();
                            for (String n : gui.get().getConfigurationSection(guiKey + ".items").getKeys(false)) {
                                if (itemName.equals(Quests.getMessageGui(gui, guiKey + ".items." + n + ".name"))) {
                                    if (gui.get().getBoolean(guiKey + ".items." + n + ".backpage")) {
                                        GuiManager.QuestMainGui(gui, p);
                                    }
                                }
                            }
                            for (String l : gui.get().getConfigurationSection(guiKey + ".shop-items").getKeys(false)) {
                                if (itemName.equals(Quests.getMessageGui(gui, guiKey + ".shop-items." + l + ".name"))) {
                                    // Each shop entry names a prerequisite quest, and buying is
                                    // refused until that quest is in the player's realized list.
                                    if (!Quests.data.getStringList("realized." + p.getName())
                                            .contains(gui.get().getString(guiKey + ".shop-items." + l + ".quest"))) {
                                        p.sendMessage(Quests.prefix + "Вы должны выполнить квест " +
                                                Quests.color + Quests.getMessageGui(gui, guiKey + ".shop-items."
                                                + l + ".quest-name") + Quests.endcolor + ", чтобы купить данный предмет!");
                                        return;
                                    }
                                    // The menu closes before the balance check, so both a refused
                                    // and a completed purchase leave it closed.
                                    p.closeInventory();
                                    // A missing price reads as 0 through getInt.
                                    int price = gui.get().getInt(guiKey + ".shop-items." + l + ".item.price");
                                    // Example: a balance of 80 against a price of 100 is refused
                                    // with a message showing 100 and the entry's symbol, while a
                                    // balance of 100 is enough.
                                    if (Econom.getBalance(p) < price) {
                                        p.sendMessage(Quests.prefix + "У вас недостаточно монет! Вам нужно " +
                                                Quests.color + price + gui.get().getString(guiKey + ".shop-items." + l + ".item.symbol"));
                                        return;
                                    }
                                    // The price is taken first, then every give-events line runs;
                                    // these accept the quest prize tags plus [message] and
                                    // [title].
                                    Econom.withdraw(p, price);
                                    for (String prize : gui.get().getStringList(guiKey + ".shop-items." + l + ".item.give-events")) {
                                        if (prize.startsWith("[money]")) {
                                            String value = prize
                                                    .replace("[money] ", "")
                                                    .replace("[money]", "");
                                            int money = Integer.parseInt(value);
                                            Econom.deposit(p, money);
                                        }
                                        if (prize.startsWith("[console]")) {
                                            String value = prize
                                                    .replace("[console] ", "")
                                                    .replace("[console]", "");
                                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), value.replace("%player_name%", p.getName()));
                                        }
                                        if (prize.startsWith("[message]")) {
                                            String value = prize
                                                    .replace("[message] ", "")
                                                    .replace("[message]", "");
                                            // & becomes § so colour codes such as &a in the config
                                            // show as colours.
                                            p.sendMessage(value.replace("&", "§"));
                                        }
                                        if (prize.startsWith("[title]")) {
                                            String value = prize
                                                    .replace("[title] ", "")
                                                    .replace("[title]", "");
                                            // "[title] Top%nlBottom" splits into a title and a
                                            // subtitle. An entry without "%nl" gives only one
                                            // part, so the subtitle is left empty.
                                            String[] t = value.split("%nl");
                                            p.sendTitle(t[0].replace("&", "§"), t.length > 1 ? t[1].replace("&", "§") : "");
                                        }
                                        if (prize.startsWith("[level]")) {
                                            String value = prize
                                                    .replace("[level] ", "")
                                                    .replace("[level]", "");
                                            p.setLevel(p.getLevel() + Integer.parseInt(value));
                                        }
                                        if (prize.startsWith("[exp]")) {
                                            String value = prize
                                                    .replace("[exp] ", "")
                                                    .replace("[exp]", "");
                                            int exp = Integer.parseInt(value);
                                            p.giveExp(exp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only kills credited to a player count, and only toward that player's active kill quest of
     * the matching mob type.
     */
    @EventHandler
    public void onKill (EntityDeathEvent e) {
        // getKiller gives a player or null, so deaths with no player credited return here.
        if (!(e.getEntity().getKiller() instanceof Player)) return;
        if (e.getEntity().getKiller() == null) return;
        Player p = e.getEntity().getKiller();
        // The entity type's getName string is what the stored mobtype is compared with below.
        String type = e.getEntityType().getName();
        System.out.println(type);
        if (Quests.data.contains("execute." + p.getName() + ".mobtype")) {
            // Only the stored mobtype is lower-cased before comparing; the entity name is used as
            // returned.
            if (Quests.data.getString("execute." + p.getName() + ".mobtype").toLowerCase().equals(type)) {
                // Without a difficulty list, each matching kill adds one and is saved at once.
                if (!Quests.data.contains("execute." + p.getName() + ".difficulty")) {
                    Quests.data.set("execute." + p.getName() + ".kills",
                            Quests.data.getInt("execute." + p.getName() + ".kills") + 1);
                    Config.save(Quests.data, "data.yml");
                } else {
                    // "[effect] NAME:level" entries: the kill counts only while the player has that effect at that level
                    for (String s : Quests.data.getStringList("execute." + p.getName() + ".difficulty")) {
                        // Entries without the [effect] tag play no part in counting.
                        if (s.startsWith("[effect]")) {
                            String effect = s.replace("[effect] ", "").replace("[effect]", "");
                            // Example: "[effect] speed:2" splits into speed and 2; an entry
                            // without ":" leaves no parts[1], and the level lookup below throws.
                            String[] parts = effect.split(":");
                            if (p.hasPotionEffect(PotionEffectType.getByName(parts[0].toUpperCase()))) {
                                // Amplifiers start at 0, so level 2 matches amplifier 1; each
                                // satisfied entry adds one, so two satisfied entries count one
                                // kill twice.
                                if (p.getPotionEffect(PotionEffectType.getByName(parts[0].toUpperCase())).getAmplifier() == Integer.parseInt(parts[1]) - 1) {
                                    Quests.data.set("execute." + p.getName() + ".kills",
                                            Quests.data.getInt("execute." + p.getName() + ".kills") + 1);
                                    Config.save(Quests.data, "data.yml");
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
