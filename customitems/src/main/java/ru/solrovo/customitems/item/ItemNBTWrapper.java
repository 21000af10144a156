package ru.solrovo.customitems.item;

import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

/** Reads and writes string keys of an item's NBT tag, which stays on the item and its copies. */
public class ItemNBTWrapper {

    private ItemStack item;

    public ItemNBTWrapper(ItemStack item) {
        this.item = item;
    }

    public void setNBT(String key, String value) {
        net.minecraft.server.v1_12_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        NBTTagCompound tag = nmsItem.hasTag() ? nmsItem.getTag() : new NBTTagCompound();
        tag.setString(key, value);
        nmsItem.setTag(tag);
        item = CraftItemStack.asBukkitCopy(nmsItem);
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean hasKey(String key) {
        net.minecraft.server.v1_12_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        return nmsItem.hasTag() && nmsItem.getTag().hasKey(key);
    }

    public String getValue(String key) {
        net.minecraft.server.v1_12_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        return nmsItem.hasTag() ? nmsItem.getTag().getString(key) : null;
    }
}
