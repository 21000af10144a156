/*
 * Builds named item stacks for the Bukkit API and reads their display names back. Each builder
 * creates the stack, edits its meta, then stores the meta back, since edits to the fetched meta do
 * not reach the stack otherwise.
 */
package me.quanebex.matrix

import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.inventory.ItemStack

object ItemUtils {
    @JvmStatic
    fun createItem(material: Material, name: String): ItemStack {
        val itemStack = ItemStack(material)
        val im = itemStack.itemMeta
        // Turns '&' color codes into Minecraft formatting codes, so "&aShop" shows as green text.
        im.displayName = ChatColor.translateAlternateColorCodes('&', name)
        itemStack.itemMeta = im
        return itemStack
    }

    @JvmStatic
    fun createItemWithLore(material: Material, name: String, lore: List<String>): ItemStack {
        val itemStack = ItemStack(material)
        val im = itemStack.itemMeta
        im.displayName = ChatColor.translateAlternateColorCodes('&', name)
        // Each lore line is translated on its own; an empty list gives empty lore.
        im.lore = lore.map { ChatColor.translateAlternateColorCodes('&', it) }
        itemStack.itemMeta = im
        return itemStack
    }

    @JvmStatic
    fun createItemWithDurability(
        material: Material, name: String, type: Short, lore: List<String>
    ): ItemStack {
        val itemStack = ItemStack(material)
        // The given number is applied as durability before the meta is fetched and edited.
        itemStack.durability = type
        val im = itemStack.itemMeta
        im.displayName = ChatColor.translateAlternateColorCodes('&', name)
        im.lore = lore.map { ChatColor.translateAlternateColorCodes('&', it) }
        itemStack.itemMeta = im
        return itemStack
    }

    @JvmStatic
    fun describeItem(itemStack: ItemStack): String {
        if (!itemStack.hasItemMeta()) {
            return itemStack.type.name
        }
        val meta = itemStack.itemMeta
        if (!meta.hasDisplayName()) {
            return itemStack.type.name
        }
        return meta.displayName
    }
}
