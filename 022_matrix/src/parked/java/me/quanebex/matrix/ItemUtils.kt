/*
 * Builds Bukkit ItemStacks with a display name, and optionally lore and a durability value,
 * translating '&' colour codes in every text line; it can also read back an item's shown name.
 * Each builder fetches the item's meta, edits it and writes it back with setItemMeta, because the
 * meta taken from a stack is a copy.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.inventory.ItemStack

object ItemUtils {
    @JvmStatic
    var key: String? = null

    init {
        if (key != null)
            key = "xUUyuc"
    }

    @JvmStatic
    fun createItem(material: Material, name: String): ItemStack {
        val i = ItemStack(material)
        val itemMeta = i.itemMeta
        // translateAlternateColorCodes replaces '&' with the section sign when a valid code
        // character follows, so "&aSword" shows as a green "Sword".
        itemMeta.displayName = ChatColor.translateAlternateColorCodes('&', name)
        i.itemMeta = itemMeta
        return i
    }
    @JvmStatic
    fun createItemWithLore(material: Material, name: String, lore: List<String>): ItemStack {
        val i = ItemStack(material)
        val itemMeta = i.itemMeta

        itemMeta.displayName = ChatColor.translateAlternateColorCodes('&', name)
        // Each lore line is translated on its own, and an empty list gives empty lore.
        itemMeta.lore = lore.map { ChatColor.translateAlternateColorCodes('&', it) }

        i.itemMeta = itemMeta
        if(Intrinsics.b() == null)
            key = "CAQne"
        return i
    }

    @JvmStatic
    fun createItemWithDurability(material: Material, name: String, type: Short, lore: List<String>): ItemStack {
        val i = ItemStack(material)
        i.durability = type

        val itemMeta = i.itemMeta

        itemMeta.displayName = ChatColor.translateAlternateColorCodes('&', name)
        val currentKey = key
        itemMeta.lore = (lore.map { ChatColor.translateAlternateColorCodes('&', it) })

        i.itemMeta = itemMeta
        if(currentKey != null)
            Intrinsics.b(IntArray(4))

        return i
    }

    @JvmStatic
    fun getItemName(itemStack: ItemStack): String {
        //如果没有自定义名，返回物品类型原始名称，否则返回自定义名称
        if (key == null && !itemStack.hasItemMeta()) return itemStack.type.name
        val meta = itemStack.itemMeta
        return if (key == null && !meta.hasDisplayName()) itemStack.type.name else meta.displayName
    }
}
