// Stand-in for the Bukkit API (org.bukkit.potion.PotionData): a potion's base kind, and whether it is extended or
// upgraded.
package org.bukkit.potion;

import java.util.Objects;

public final class PotionData {
    private final PotionType type;
    private final boolean extended;
    private final boolean upgraded;

    public PotionData(PotionType type, boolean extended, boolean upgraded) {
        if (extended && upgraded) {
            throw new IllegalArgumentException("Potion cannot be both extended and upgraded");
        }
        this.type = Objects.requireNonNull(type, "Potion Type must not be null");
        this.extended = extended;
        this.upgraded = upgraded;
    }

    public PotionData(PotionType type) {
        this(type, false, false);
    }

    public PotionType getType() {
        return type;
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public boolean isExtended() {
        return extended;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PotionData)) {
            return false;
        }
        PotionData other = (PotionData) obj;
        return type == other.type && extended == other.extended && upgraded == other.upgraded;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, extended, upgraded);
    }

    @Override
    public String toString() {
        return type + (extended ? "+extended" : "") + (upgraded ? "+upgraded" : "");
    }
}
