// Stand-in server's human entity: the player's inventories, game mode and the inventory view that is open.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import net.minecraft.server.v1_12_R1.EntityHuman;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryView;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class CraftHumanEntity extends CraftLivingEntity implements HumanEntity {
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final CraftInventory enderChest = new CraftInventory(this, InventoryType.ENDER_CHEST, 27, "Ender Chest");
    private final InventoryView craftingView = new CraftInventoryView(this, new CraftInventory(this, InventoryType.CRAFTING, 5, "Crafting"));
    private InventoryView openView;
    private ItemStack cursor;
    private GameMode mode = GameMode.SURVIVAL;

    protected CraftHumanEntity(CraftServer server, UUID uniqueId, Location location) {
        super(server, uniqueId, location);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public GameMode getGameMode() {
        return mode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.mode = mode;
    }

    @Override
    public EntityHuman getHandle() {
        return (EntityHuman) super.getHandle();
    }

    @Override
    protected EntityHuman createHandle() {
        return new EntityHuman(this);
    }

    /** Whether the player is using the item in the hand: eating, drinking or drawing a bow. */
    @Override
    public boolean isHandRaised() {
        return getHandle().isHandRaised();
    }

    /** Nothing puts a player to bed on this server. */
    @Override
    public boolean isSleeping() {
        return false;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (openView != null) {
            closeInventory();
        }
        InventoryView view = new CraftInventoryView(this, inventory);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        inventory.getViewers().add(this);
        opened(view);
        return view;
    }

    /** Tells the client what was opened. */
    protected abstract void opened(InventoryView view);

    @Override
    public InventoryView getOpenInventory() {
        return openView == null ? craftingView : openView;
    }

    @Override
    public void closeInventory() {
        InventoryView view = getOpenInventory();
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.getTopInventory().getViewers().remove(this);
        if (openView == view) {
            openView = null;
        }
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(org.bukkit.Material.AIR, 0) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item;
    }
}
