// Stand-in for CraftBukkit's CraftAttributeInstance: an attribute of a living entity, worked out from the entity as the
// game does. Movement speed: a player's base is half its walk speed (0.1 by default), another living entity's 0.7; each
// level of speed adds 20 % and each level of slowness takes 15 % off.
package org.bukkit.craftbukkit.v1_12_R1.attribute;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftAttributeInstance implements AttributeInstance {
    private final LivingEntity entity;
    private final Attribute attribute;

    public CraftAttributeInstance(LivingEntity entity, Attribute attribute) {
        this.entity = entity;
        this.attribute = attribute;
    }

    @Override
    public double getValue() {
        if (attribute == Attribute.HORSE_JUMP_STRENGTH) {
            // The middle of the range the game gives horses; the stand-in breeds none
            return 0.7;
        }
        double value = entity instanceof Player ? ((Player) entity).getWalkSpeed() / 2 : 0.7;
        PotionEffect speed = entity.getPotionEffect(PotionEffectType.SPEED);
        if (speed != null) {
            value *= 1 + 0.2 * (speed.getAmplifier() + 1);
        }
        PotionEffect slowness = entity.getPotionEffect(PotionEffectType.SLOW);
        if (slowness != null) {
            value *= 1 - 0.15 * (slowness.getAmplifier() + 1);
        }
        return Math.max(0, Math.min(1024, value));
    }

    @Override
    public String toString() {
        return attribute + "=" + getValue();
    }
}
