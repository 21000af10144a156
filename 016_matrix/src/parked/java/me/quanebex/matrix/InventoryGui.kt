/*
 * Base for a GUI owned by one player. The inventory is created from size and the color-translated
 * name, and every instance registers itself with the plugin's guiManager while it is constructed.
 * update and onClick are left to subclasses. open shows the inventory to the owner, and close
 * shuts the owner's view and unregisters the GUI.
 */
package me.quanebex.matrix

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory

abstract class InventoryGui(val owner: Player, val name: String, val size: Int) {
    /**
     * The & sign marks color codes in name, and Bukkit.createInventory requires size to be a
     * multiple of 9.
     */
    open val inventory: Inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', name))

    init {
        Matrix.getInstance().guiManager.register(this)
    }

    abstract fun update()

    abstract fun onClick(slot: Int)

    fun open() {
        // Ends whatever view the owner has open before this inventory is shown.
        owner.closeInventory()
        owner.openInventory(inventory)
    }

    fun close() {
        owner.closeInventory()
        Matrix.getInstance().guiManager.unregister(this)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is InventoryGui) return false
        // A subclass that overrides canEqual can refuse equality with a base instance, which keeps
        // equals symmetric.
        if (!other.canEqual(this)) return false
        if (size != other.size) return false
        if (owner != other.owner) return false
        if (inventory != other.inventory) return false
        return name == other.name
    }

    protected open fun canEqual(other: Any?): Boolean {
        return other is InventoryGui
    }

    override fun hashCode(): Int {
        // 59 is the multiplier used for each field
        var result = 1
        result = result * 59 + size
        result = result * 59 + owner.hashCode()
        result = result * 59 + inventory.hashCode()
        result = result * 59 + name.hashCode()
        return result
    }
}
