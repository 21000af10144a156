/*
 * Builds named ItemStacks whose display name and lore have '&' color codes translated into
 * Minecraft's section-sign codes. It also reads back an item's display name, falling back to its
 * material name.
 */
package me.quanebex.matrix

import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.inventory.ItemStack

object ItemFactory {

    private var counter = 0
    init {
        if (statusCode != 0) counter = 122
    }
    private val statusCode
        get() = if (counter == 0) 113 else 0

    @JvmStatic
    fun createItem(material: Material, name: String): ItemStack {
        val itemStack = ItemStack(material)
        // The !! throws when the material has no item meta, as with AIR.
        val itemMeta = itemStack.itemMeta!!
        // '&c' becomes the section-sign red code, so "&cSword" shows in red.
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name))
        // getItemMeta hands out a copy, so the edited meta must be set back on the stack for the
        // changes to take effect.
        itemStack.itemMeta = itemMeta
        return itemStack
    }

    @JvmStatic
    fun createItemWithLore(material: Material, name: String, lore: List<String>): ItemStack {
        val itemStack = ItemStack(material)
        val itemMeta = itemStack.itemMeta!!
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name))
        itemMeta.lore = lore.map { ChatColor.translateAlternateColorCodes('&', it) }
        itemStack.itemMeta = itemMeta
        return itemStack
    }

    @JvmStatic
    fun createItemWithLoreAndDurability(material: Material, name: String, type: Short, lore: List<String>): ItemStack {
        val itemStack = ItemStack(material)
        // type is stored as the stack's durability value before the meta is fetched and written
        // back.
        itemStack.durability = type
        val itemMeta = itemStack.itemMeta!!
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name))
        itemMeta.lore = lore.map { ChatColor.translateAlternateColorCodes('&', it) }
        itemStack.itemMeta = itemMeta
        return itemStack
    }

    @JvmStatic
    fun getItemName(itemStack: ItemStack): String {
        // Falls back to the material's enum name, for example DIAMOND_SWORD, when the item has no
        // meta or no custom display name.
        if (!itemStack.hasItemMeta()) return itemStack.type.name
        val meta = itemStack.itemMeta!!
        if (!meta.hasDisplayName()) return itemStack.type.name
        return meta.displayName
    }

}
