// Stand-in for the Bukkit API (org.bukkit.event.inventory.CraftItemEvent): a click on a crafting result slot; it shares
// the handler list of InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view, type, slot, click, action);
    }
}
