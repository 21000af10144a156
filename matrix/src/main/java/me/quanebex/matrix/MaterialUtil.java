package me.quanebex.matrix;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * What kinds of block a moving body passes through, and the kinds that slow or carry it.
 */
public class MaterialUtil {
    /** A block of the kind has no collision: air, plants, liquids... */
    public static boolean isPassable(Material type) {
        return !type.isSolid();
    }

    public static boolean isPassableBlock(Block block) {
        return isPassable(block.getType());
    }

    /** A block of the kind has collision: stone, planks, glass... */
    public static boolean isSolid(Material type) {
        return type.isSolid();
    }

    /** Cobweb, climbables, liquids, slime, honey and scaffolding, of those this server's version has. */
    public static Set<Material> getBypassMaterials() {
        Set<Material> materials = EnumSet.noneOf(Material.class);
        for (String name : new String[]{"LADDER", "VINE", "WATER", "STATIONARY_WATER", "LAVA", "STATIONARY_LAVA", "SLIME_BLOCK", "HONEY_BLOCK", "SCAFFOLDING"}) {
            MaterialTypes.findMaterial(name).ifPresent(materials::add);
        }
        materials.add(MaterialTypes.getCobweb());
        return materials;
    }
}
