// Stand-in server's player inventory: storage 0-35 (hotbar 0-8), armour 36-39 (boots to helmet), off hand 40.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private static final int BOOTS = 36;
    private static final int OFF_HAND = 40;

    private final HumanEntity owner;
    private int heldSlot;

    public CraftInventoryPlayer(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, "container.inventory");
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(BOOTS), getItem(BOOTS + 1), getItem(BOOTS + 2), getItem(BOOTS + 3)};
    }

    @Override
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) {
            setItem(BOOTS + i, armor != null && i < armor.length ? armor[i] : null);
        }
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(BOOTS + 3);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(BOOTS + 2);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(BOOTS + 1);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(BOOTS + 3, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(BOOTS + 2, chestplate);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        setItem(BOOTS + 1, leggings);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(BOOTS, boots);
    }

    private int slotOf(EquipmentSlot slot) {
        switch (slot) {
            case HAND:
                return heldSlot;
            case OFF_HAND:
                return OFF_HAND;
            case FEET:
                return BOOTS;
            case LEGS:
                return BOOTS + 1;
            case CHEST:
                return BOOTS + 2;
            default:
                return BOOTS + 3;
        }
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(slotOf(slot), item);
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return getItem(slotOf(slot));
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public ItemStack getItemInHand() {
        return getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack stack) {
        setItemInMainHand(stack);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }
}
