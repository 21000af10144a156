/*
 * Hologram line drawn as a dropped item entity that is spawned at the given location and held in
 * place. moveLine teleports the entity and removeLine despawns it. delete goes through the parent
 * hologram, so the line also leaves the parent's list.
 */
package ua.zennedor.api.hologram.bukkit;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

import ua.zennedor.api.hologram.api.ItemLine;

public class BukkitItemLine implements ItemLine, BukkitHologramLine {

    private final BukkitHologram parent;
    private final Item item;

    public BukkitItemLine(BukkitHologram parent, Location location, ItemStack itemStack) {
        this.parent = parent;
        this.item = location.getWorld().dropItem(location, itemStack);
        // Zero velocity, no gravity and a maximum pickup delay keep the item at its spot and stop players
        // picking it up.
        item.setVelocity(new Vector(0, 0, 0));
        item.setGravity(false);
        item.setPickupDelay(Integer.MAX_VALUE);
    }

    @Override
    public void moveLine(Location location) {
        this.item.teleport(location);
    }

    @Override
    public void removeLine() {
        this.item.remove();
    }

    @Override
    public void delete() {
        // Going through the parent takes this line out of its list, despawns the item through
        // removeLine and moves the remaining lines up.
        this.parent.removeLine(this);
    }

    @Override
    public ItemStack getItemStack() {
        return this.item.getItemStack();
    }

    @Override
    public void setItemStack(ItemStack itemStack) {
        // Swaps the displayed item on the existing entity, which is not respawned.
        this.item.setItemStack(itemStack);
    }

    @Override
    public BukkitHologram getParent() {
        return this.parent;
    }
}
