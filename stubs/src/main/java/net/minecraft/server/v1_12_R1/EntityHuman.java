// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.EntityHuman): the game's side of a player:
// how fast it digs a block with the item it holds, its effects and its footing.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftHumanEntity;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EntityHuman extends EntityLiving {
    public EntityHuman(CraftHumanEntity human) {
        super(human);
    }

    private org.bukkit.inventory.ItemStack held() {
        return ((CraftHumanEntity) getBukkitEntity()).getInventory().getItemInMainHand();
    }

    /**
     * The digging speed: the held item's speed on the block, raised by efficiency, times 1.2 a haste level, cut by
     * mining fatigue, and a fifth of it off the ground.
     */
    public float b(IBlockData state) {
        org.bukkit.inventory.ItemStack held = held();
        ItemStack stack = CraftItemStack.asNMSCopy(held);
        float speed = stack.getItem().getDestroySpeed(stack, state);
        int efficiency = held == null ? 0 : held.getEnchantmentLevel(Enchantment.DIG_SPEED);
        if (speed > 1 && efficiency > 0) {
            speed += efficiency * efficiency + 1;
        }
        CraftHumanEntity human = (CraftHumanEntity) getBukkitEntity();
        PotionEffect haste = human.getPotionEffect(PotionEffectType.FAST_DIGGING);
        if (haste != null) {
            speed *= 1 + (haste.getAmplifier() + 1) * 0.2F;
        }
        PotionEffect fatigue = human.getPotionEffect(PotionEffectType.SLOW_DIGGING);
        if (fatigue != null) {
            int level = fatigue.getAmplifier();
            speed *= level == 0 ? 0.3F : level == 1 ? 0.09F : level == 2 ? 0.0027F : 8.1E-4F;
        }
        if (!onGround) {
            speed /= 5;
        }
        return speed;
    }

    /** Whether breaking the block drops it: it needs no tool, or the held item is its tool. */
    public boolean hasBlock(IBlockData state) {
        ItemStack stack = CraftItemStack.asNMSCopy(held());
        return !state.getBlock().isToolRequired() || stack.getItem().canDestroySpecialBlock(state);
    }
}
