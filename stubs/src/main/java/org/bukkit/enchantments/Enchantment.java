// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): the enchantments the code names, by their
// server names and 1.12 ids.
package org.bukkit.enchantments;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment(0, "PROTECTION_ENVIRONMENTAL", 4);
    public static final Enchantment PROTECTION_FIRE = new Enchantment(1, "PROTECTION_FIRE", 4);
    public static final Enchantment PROTECTION_FALL = new Enchantment(2, "PROTECTION_FALL", 4);
    public static final Enchantment PROTECTION_EXPLOSIONS = new Enchantment(3, "PROTECTION_EXPLOSIONS", 4);
    public static final Enchantment PROTECTION_PROJECTILE = new Enchantment(4, "PROTECTION_PROJECTILE", 4);
    public static final Enchantment OXYGEN = new Enchantment(5, "OXYGEN", 3);
    public static final Enchantment THORNS = new Enchantment(7, "THORNS", 3);
    public static final Enchantment DAMAGE_ALL = new Enchantment(16, "DAMAGE_ALL", 5);
    public static final Enchantment DAMAGE_UNDEAD = new Enchantment(17, "DAMAGE_UNDEAD", 5);
    public static final Enchantment DAMAGE_ARTHROPODS = new Enchantment(18, "DAMAGE_ARTHROPODS", 5);
    public static final Enchantment KNOCKBACK = new Enchantment(19, "KNOCKBACK", 2);
    public static final Enchantment FIRE_ASPECT = new Enchantment(20, "FIRE_ASPECT", 2);
    public static final Enchantment DIG_SPEED = new Enchantment(32, "DIG_SPEED", 5);
    public static final Enchantment SILK_TOUCH = new Enchantment(33, "SILK_TOUCH", 1);
    public static final Enchantment DURABILITY = new Enchantment(34, "DURABILITY", 3);
    public static final Enchantment ARROW_DAMAGE = new Enchantment(48, "ARROW_DAMAGE", 5);
    public static final Enchantment ARROW_KNOCKBACK = new Enchantment(49, "ARROW_KNOCKBACK", 2);
    public static final Enchantment ARROW_FIRE = new Enchantment(50, "ARROW_FIRE", 1);
    public static final Enchantment ARROW_INFINITE = new Enchantment(51, "ARROW_INFINITE", 1);
    public static final Enchantment LUCK = new Enchantment(61, "LUCK", 3);
    public static final Enchantment LURE = new Enchantment(62, "LURE", 3);

    private final int id;
    private final String name;
    private final int maxLevel;

    protected Enchantment(int id, String name, int maxLevel) {
        this.id = id;
        this.name = name;
        this.maxLevel = maxLevel;
        BY_NAME.put(name, this);
    }

    @Deprecated
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getStartLevel() {
        return 1;
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    public static Enchantment[] values() {
        Collection<Enchantment> all = BY_NAME.values();
        return all.toArray(new Enchantment[0]);
    }

    @Override
    public String toString() {
        return "Enchantment[" + id + ", " + name + "]";
    }
}
