/*
 * Base class for a chest-style menu tied to one player, which subclasses fill through update and
 * handleClick. Building a menu registers it with guiManager and close unregisters it. Equality and
 * hashCode both use size, owner, inventory and title.
 */
package me.quanebex.matrix

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory

abstract class InventoryMenu(val owner: Player, val title: String, val size: Int) {
    /**
     * The title's '&' colour codes are translated, but equals and hashCode compare the raw title.
     */
    val inventory: Inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', title))

    init {
        // This runs before any subclass constructor body, so guiManager gets the menu before
        // subclass fields are set.
        Matrix.getInstance().guiManager.registerMenu(this)
    }

    abstract fun update()
    abstract fun handleClick(slot: Int)
    fun open() {
        owner.closeInventory()
        owner.openInventory(inventory)
    }
    fun close() {
        owner.closeInventory()
        // open never registers again, so a menu opened after close is no longer known to
        // guiManager.
        Matrix.getInstance().guiManager.unregisterMenu(this)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is InventoryMenu) return false
        // Asking the other side too keeps equals symmetric when a subclass narrows canEqual.
        if (!other.canEqual(this)) return false
        if (size != other.size) return false
        if (owner != other.owner) return false
        if (inventory != other.inventory) return false
        return title == other.title
    }

    // Lets subclasses refuse equality with menus of another kind
    protected open fun canEqual(other: Any?): Boolean = other is InventoryMenu

    override fun hashCode(): Int {
        var result = 1
        result = result * 59 + size
        result = result * 59 + owner.hashCode()
        result = result * 59 + inventory.hashCode()
        result = result * 59 + title.hashCode()
        return result
    }
}
