// Stand-in server's item entity: a stack lying in the world, which players may pick up once its delay has run out.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack;
    private int pickupDelay = 10;

    public CraftItem(CraftServer server, Location location, ItemStack stack) {
        super(server, UUID.randomUUID(), location);
        this.stack = stack.clone();
    }

    @Override
    public EntityType getType() {
        return EntityType.DROPPED_ITEM;
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public void setPickupDelay(int delay) {
        this.pickupDelay = Math.min(delay, Short.MAX_VALUE);
    }
}
