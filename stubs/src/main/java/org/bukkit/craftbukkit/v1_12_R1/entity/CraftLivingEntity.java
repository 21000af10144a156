// Stand-in server's living entity: health and the potion effects that run out with the ticks.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.v1_12_R1.EntityLiving;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.attribute.CraftAttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private double health = 20;
    private Player killer;
    private double maxHealth = 20;
    // Nothing in the stand-in gives an entity elytra flight
    private boolean gliding;
    // The entity holding this one on a lead, set by the console's ride line
    private Entity leashHolder;

    protected CraftLivingEntity(CraftServer server, UUID uniqueId, Location location) {
        super(server, uniqueId, location);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        }
        this.health = health;
    }

    /** The health left is cut down to a lower maximum. */
    @Override
    public void setMaxHealth(double health) {
        if (health <= 0) {
            throw new IllegalArgumentException("Max health must be greater than 0");
        }
        this.maxHealth = health;
        this.health = Math.min(this.health, health);
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return new CraftAttributeInstance(this, attribute);
    }

    @Override
    public double getEyeHeight() {
        return 1.62;
    }

    @Override
    public boolean isLeashed() {
        return leashHolder != null;
    }

    @Override
    public Entity getLeashHolder() {
        return leashHolder;
    }

    public void setLeashHolder(Entity holder) {
        this.leashHolder = holder;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    /** A trident's riptide throw, which this server's version (1.12) does not have. */
    @Override
    public boolean isRiptiding() {
        return false;
    }

    /** Swimming (1.13) is not in this server's version either. */
    @Override
    public boolean isSwimming() {
        return false;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    /** Damage from a player makes that player the one who is credited with the kill. */
    @Override
    public void damage(double amount, Entity source) {
        if (source instanceof Player) {
            killer = (Player) source;
        }
        setHealth(Math.max(0, health - amount));
    }

    @Override
    public EntityLiving getHandle() {
        return (EntityLiving) super.getHandle();
    }

    @Override
    protected EntityLiving createHandle() {
        return new EntityLiving(this);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    /** The game's 20 ticks that an entity, once hurt, cannot be hurt again by a weaker hit. */
    @Override
    public int getMaximumNoDamageTicks() {
        return 20;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        return addPotionEffect(effect, false);
    }

    /** Without force, an effect that is weaker, or as strong and shorter, than the present one is refused. */
    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect present = effects.get(effect.getType());
        if (!force && present != null && (present.getAmplifier() > effect.getAmplifier()
                || present.getAmplifier() == effect.getAmplifier() && present.getDuration() > effect.getDuration())) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    /** Adds each effect; true when all of them were taken. */
    @Override
    public boolean addPotionEffects(Collection<PotionEffect> effects) {
        boolean all = true;
        for (PotionEffect effect : effects) {
            all &= addPotionEffect(effect);
        }
        return all;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public void tick() {
        super.tick();
        for (Iterator<Map.Entry<PotionEffectType, PotionEffect>> it = effects.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<PotionEffectType, PotionEffect> entry = it.next();
            PotionEffect effect = entry.getValue();
            if (effect.getDuration() <= 1) {
                it.remove();
            } else {
                entry.setValue(new PotionEffect(effect.getType(), effect.getDuration() - 1, effect.getAmplifier(), effect.isAmbient(), effect.hasParticles()));
            }
        }
    }
}
