/*
 * Shared static ItemStack arrays of default weapons and tools and of armor grouped by slot, filled
 * once when the class is first initialized.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class DefaultItems {
    public static ItemStack[] legArmor;

    public static ItemStack[] chestArmor;

    public static ItemStack[] bootArmor;

    public static ItemStack[] helmets;

    /**
     * Field initializers and the static block run in source order, so tools exists before the
     * armor arrays are built.
     */
    public static ItemStack[] tools = {
            new ItemStack(Material.IRON_SWORD),
            new ItemStack(Material.IRON_PICKAXE),
            new ItemStack(Material.DIAMOND_SWORD),
            new ItemStack(Material.DIAMOND_AXE),
            new ItemStack(Material.IRON_AXE),
            new ItemStack(Material.FISHING_ROD),
            new ItemStack(Material.TORCH)
    };
    static {
        // Each armor array holds three materials in differing orders, so one index does not name
        // the same material across slots. The ItemStack objects are shared, so callers should
        // clone one before changing it.
        bootArmor = new ItemStack[] {new ItemStack(Material.IRON_BOOTS),new ItemStack(Material.LEATHER_BOOTS),
                new ItemStack(Material.DIAMOND_BOOTS) };

        legArmor = new ItemStack[] {new ItemStack(Material.IRON_LEGGINGS), new ItemStack(Material.DIAMOND_LEGGINGS),
                new ItemStack(Material.LEATHER_LEGGINGS) };

        chestArmor = new ItemStack[] {new ItemStack(Material.IRON_CHESTPLATE),new ItemStack(Material.DIAMOND_CHESTPLATE),
                new ItemStack(Material.LEATHER_CHESTPLATE) };

        helmets = new ItemStack[] {new ItemStack(Material.DIAMOND_HELMET),new ItemStack(Material.IRON_HELMET),
                new ItemStack(Material.LEATHER_HELMET) };
    }
}
