// Stand-in for the Bukkit API (org.bukkit.inventory.meta.PotionMeta): a potion's base kind, its custom effects and
// its colour.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

public interface PotionMeta extends ItemMeta {
    void setBasePotionData(PotionData data);

    PotionData getBasePotionData();

    boolean hasCustomEffects();

    List<PotionEffect> getCustomEffects();

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    void setColor(Color color);

    @Override
    PotionMeta clone();
}
