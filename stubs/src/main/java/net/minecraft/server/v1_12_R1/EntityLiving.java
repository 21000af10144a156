// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.EntityLiving): the game's side of a living
// entity: its status effects (those of its CraftLivingEntity) and the item it is using (eating, drinking, drawing a bow).
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.HumanEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EntityLiving extends Entity {
    private ItemStack activeItem;

    public EntityLiving(CraftLivingEntity entity) {
        super(entity);
    }

    /** Starts using the item in the hand, when it is one that is used over time. */
    public void c(EnumHand hand) {
        if (!(getBukkitEntity() instanceof HumanEntity)) {
            return;
        }
        org.bukkit.inventory.PlayerInventory inventory = ((HumanEntity) getBukkitEntity()).getInventory();
        ItemStack stack = CraftItemStack.asNMSCopy(hand == EnumHand.MAIN_HAND ? inventory.getItemInMainHand() : inventory.getItemInOffHand());
        if (stack.getItem().e(stack) > 0) {
            activeItem = stack;
        }
    }

    public void clearActiveItem() {
        activeItem = null;
    }

    public MobEffect getEffect(MobEffectList type) {
        PotionEffect effect = ((CraftLivingEntity) getBukkitEntity()).getPotionEffect(PotionEffectType.getById(type.getId()));
        return effect == null ? null : new MobEffect(type, effect.getDuration(), effect.getAmplifier());
    }

    public boolean isHandRaised() {
        return activeItem != null;
    }
}
