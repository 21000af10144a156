// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType): the status effects by their server names and ids.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = new PotionEffectType(1, "SPEED");
    public static final PotionEffectType SLOW = new PotionEffectType(2, "SLOW");
    public static final PotionEffectType FAST_DIGGING = new PotionEffectType(3, "FAST_DIGGING");
    public static final PotionEffectType SLOW_DIGGING = new PotionEffectType(4, "SLOW_DIGGING");
    public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType(5, "INCREASE_DAMAGE");
    public static final PotionEffectType HEAL = new PotionEffectType(6, "HEAL");
    public static final PotionEffectType HARM = new PotionEffectType(7, "HARM");
    public static final PotionEffectType JUMP = new PotionEffectType(8, "JUMP");
    public static final PotionEffectType CONFUSION = new PotionEffectType(9, "CONFUSION");
    public static final PotionEffectType REGENERATION = new PotionEffectType(10, "REGENERATION");
    public static final PotionEffectType DAMAGE_RESISTANCE = new PotionEffectType(11, "DAMAGE_RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType(12, "FIRE_RESISTANCE");
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType(13, "WATER_BREATHING");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType(14, "INVISIBILITY");
    public static final PotionEffectType BLINDNESS = new PotionEffectType(15, "BLINDNESS");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType(16, "NIGHT_VISION");
    public static final PotionEffectType HUNGER = new PotionEffectType(17, "HUNGER");
    public static final PotionEffectType WEAKNESS = new PotionEffectType(18, "WEAKNESS");
    public static final PotionEffectType POISON = new PotionEffectType(19, "POISON");
    public static final PotionEffectType WITHER = new PotionEffectType(20, "WITHER");
    public static final PotionEffectType HEALTH_BOOST = new PotionEffectType(21, "HEALTH_BOOST");
    public static final PotionEffectType ABSORPTION = new PotionEffectType(22, "ABSORPTION");
    public static final PotionEffectType SATURATION = new PotionEffectType(23, "SATURATION");
    public static final PotionEffectType GLOWING = new PotionEffectType(24, "GLOWING");
    public static final PotionEffectType LEVITATION = new PotionEffectType(25, "LEVITATION");
    public static final PotionEffectType LUCK = new PotionEffectType(26, "LUCK");
    public static final PotionEffectType UNLUCK = new PotionEffectType(27, "UNLUCK");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType(28, "SLOW_FALLING");
    public static final PotionEffectType DOLPHINS_GRACE = new PotionEffectType(30, "DOLPHINS_GRACE");

    private final int id;
    private final String name;

    protected PotionEffectType(int id, String name) {
        this.id = id;
        this.name = name;
        BY_NAME.put(name, this);
    }

    @Deprecated
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PotionEffect createEffect(int duration, int amplifier) {
        return new PotionEffect(this, duration, amplifier);
    }

    public static PotionEffectType getByName(String name) {
        return name == null ? null : BY_NAME.get(name.toUpperCase(Locale.ROOT));
    }

    @Deprecated
    public static PotionEffectType getById(int id) {
        for (PotionEffectType type : BY_NAME.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    public static PotionEffectType[] values() {
        return BY_NAME.values().toArray(new PotionEffectType[0]);
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + name + "]";
    }
}
