package ua.zennedor.api.hologram.api;

import org.bukkit.inventory.ItemStack;

/**
 * A hologram line shown as a dropped item entity.
 */
public interface ItemLine extends HologramLine {

    /**
     * @return Предмет строки
     */
    ItemStack getItemStack();

    /**
     * @param itemStack новый предмет
     */
    void setItemStack(ItemStack itemStack);
}
