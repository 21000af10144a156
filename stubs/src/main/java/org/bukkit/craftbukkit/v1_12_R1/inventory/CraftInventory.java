// Stand-in server's inventory: an array of slots with the stacking rules of the game.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The stack in the slot, or null when the slot is empty; changes to it change the slot. */
    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        return empty(item) ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = empty(item) ? null : item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int remaining = stack.getAmount();
            int limit = Math.min(getMaxStackSize(), stack.getMaxStackSize());
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(stack) && present.getAmount() < limit) {
                    int moved = Math.min(remaining, limit - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = stack.clone();
                    placed.setAmount(Math.min(remaining, limit));
                    items[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Slots that addItem fills; all of them but for a player's armour and off hand. */
    protected int storageSize() {
        return items.length;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int toRemove = stack.getAmount();
            for (int slot = 0; slot < items.length && toRemove > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(stack)) {
                    int taken = Math.min(toRemove, present.getAmount());
                    present.setAmount(present.getAmount() - taken);
                    if (present.getAmount() <= 0) {
                        items[slot] = null;
                    }
                    toRemove -= taken;
                }
            }
            if (toRemove > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(toRemove);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            copy[i] = getItem(i);
        }
        return copy;
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), storageSize());
    }

    @Override
    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    @Override
    public boolean contains(ItemStack item) {
        return first(item) >= 0;
    }

    @Override
    public boolean contains(Material material, int amount) {
        int count = 0;
        for (ItemStack item : getContents()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count >= amount;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack present : getContents()) {
            if (present != null && present.isSimilar(item)) {
                count += present.getAmount();
            }
        }
        return count >= amount;
    }

    @Override
    public int first(Material material) {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) != null && items[i].getType() == material) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int first(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) != null && items[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void remove(Material material) {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) != null && items[i].getType() == material) {
                items[i] = null;
            }
        }
    }

    @Override
    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) != null && items[i].equals(item)) {
                items[i] = null;
            }
        }
    }

    @Override
    public void clear(int index) {
        items[index] = null;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }
}
