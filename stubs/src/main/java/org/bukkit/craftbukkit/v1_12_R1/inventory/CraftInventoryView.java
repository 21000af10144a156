// Stand-in server's inventory view: an open inventory above the player's own.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView extends InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public CraftInventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }
}
