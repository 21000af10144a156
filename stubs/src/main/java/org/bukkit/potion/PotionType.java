// Stand-in for the Bukkit API (org.bukkit.potion.PotionType): the kinds of brewed potion, with the effect each gives.
package org.bukkit.potion;

public enum PotionType {
    UNCRAFTABLE(null),
    WATER(null),
    MUNDANE(null),
    THICK(null),
    AWKWARD(null),
    NIGHT_VISION(PotionEffectType.NIGHT_VISION),
    INVISIBILITY(PotionEffectType.INVISIBILITY),
    JUMP(PotionEffectType.JUMP),
    FIRE_RESISTANCE(PotionEffectType.FIRE_RESISTANCE),
    SPEED(PotionEffectType.SPEED),
    SLOWNESS(PotionEffectType.SLOW),
    WATER_BREATHING(PotionEffectType.WATER_BREATHING),
    INSTANT_HEAL(PotionEffectType.HEAL),
    INSTANT_DAMAGE(PotionEffectType.HARM),
    POISON(PotionEffectType.POISON),
    REGEN(PotionEffectType.REGENERATION),
    STRENGTH(PotionEffectType.INCREASE_DAMAGE),
    WEAKNESS(PotionEffectType.WEAKNESS),
    LUCK(PotionEffectType.LUCK);

    private final PotionEffectType effect;

    PotionType(PotionEffectType effect) {
        this.effect = effect;
    }

    /** The effect a drink of it gives; null for the kinds that give none (water, awkward...). */
    public PotionEffectType getEffectType() {
        return effect;
    }
}
