// Stand-in for the Bukkit API (org.bukkit.potion.Potion, deprecated since 1.9): a potion of one kind at level 1,
// not extended.
package org.bukkit.potion;

import java.util.Collection;
import java.util.Collections;

@Deprecated
public class Potion {
    private final PotionType type;
    private final int level = 1;
    private final boolean extended = false;

    public Potion(PotionType type) {
        this.type = type;
    }

    /** The effect a drink of it gives, for as long as a plain potion of its kind lasts. */
    public Collection<PotionEffect> getEffects() {
        PotionEffectType effect = type == null ? null : type.getEffectType();
        if (effect == null) {
            return Collections.emptyList();
        }
        int duration;
        switch (type) {
            case INSTANT_HEAL:
            case INSTANT_DAMAGE:
                duration = 1;
                break;
            case POISON:
            case REGEN:
                duration = 900;
                break;
            case SLOWNESS:
            case WEAKNESS:
                duration = 1800;
                break;
            default:
                duration = 3600;
        }
        return Collections.singletonList(new PotionEffect(effect, duration, level - 1));
    }

    public int getLevel() {
        return level;
    }

    public boolean hasExtendedDuration() {
        return extended;
    }
}
