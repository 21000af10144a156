// Stand-in for CraftBukkit's potion meta: the base kind (uncraftable until set), the custom effects and the colour
// that a potion item keeps.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public class CraftMetaPotion extends CraftMetaItem implements PotionMeta {
    private PotionData base = new PotionData(PotionType.UNCRAFTABLE);
    private List<PotionEffect> customEffects = new ArrayList<>();
    private Color color;

    @Override
    void copyFrom(CraftMetaItem other) {
        super.copyFrom(other);
        if (other instanceof CraftMetaPotion) {
            CraftMetaPotion potion = (CraftMetaPotion) other;
            base = potion.base;
            customEffects = new ArrayList<>(potion.customEffects);
            color = potion.color;
        }
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && base.getType() == PotionType.UNCRAFTABLE && customEffects.isEmpty() && color == null;
    }

    @Override
    public void setBasePotionData(PotionData data) {
        this.base = Objects.requireNonNull(data, "PotionData cannot be null");
    }

    @Override
    public PotionData getBasePotionData() {
        return base;
    }

    @Override
    public boolean hasCustomEffects() {
        return !customEffects.isEmpty();
    }

    @Override
    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(customEffects);
    }

    /** Adds the effect; one of the same type is replaced only when overwrite is set. */
    @Override
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < customEffects.size(); i++) {
            if (customEffects.get(i).getType().equals(effect.getType())) {
                if (!overwrite || customEffects.get(i).equals(effect)) {
                    return false;
                }
                customEffects.set(i, effect);
                return true;
            }
        }
        customEffects.add(effect);
        return true;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public CraftMetaPotion clone() {
        return (CraftMetaPotion) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        CraftMetaPotion other = (CraftMetaPotion) obj;
        return base.equals(other.base) && customEffects.equals(other.customEffects) && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), base, customEffects, color);
    }

    @Override
    public String toString() {
        String plain = super.toString();
        StringBuilder out = new StringBuilder(plain.substring(0, plain.length() - 1));
        if (out.length() > "meta{".length()) {
            out.append(' ');
        }
        out.append("potion=").append(base);
        if (!customEffects.isEmpty()) {
            out.append(" effects=").append(customEffects);
        }
        if (color != null) {
            out.append(" color=").append(color);
        }
        return out.append('}').toString();
    }
}
