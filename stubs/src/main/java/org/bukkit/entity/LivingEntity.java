// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity).
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    double getHealth();

    void setHealth(double health);

    void setMaxHealth(double health);

    AttributeInstance getAttribute(Attribute attribute);

    double getEyeHeight();

    Location getEyeLocation();

    boolean isGliding();

    boolean isLeashed();

    Entity getLeashHolder();

    boolean isRiptiding();

    void setGliding(boolean gliding);

    boolean isSwimming();

    void damage(double amount);

    void damage(double amount, Entity source);

    Player getKiller();

    int getMaximumNoDamageTicks();

    boolean addPotionEffect(PotionEffect effect);

    boolean addPotionEffect(PotionEffect effect, boolean force);

    boolean addPotionEffects(Collection<PotionEffect> effects);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();
}
