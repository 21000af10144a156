/*
 * Sorts Bukkit Material constants into block categories and picks between pre-13 and 13+ constant
 * names, using ServerVersion.getVersion() compared with 13. The static initializer runs once: it
 * fills the version-dependent sets and then scans Material.values(), skipping LEGACY_ constants
 * and sorting names into lists by prefix, suffix or substring. Those lists become fixed sets, and
 * the is* predicates are plain membership lookups on them. The Block helpers read the block's type
 * or data through BlockUtil first.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import me.quanebex.matrix.compatibility.Compatible;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;

@Compatible
public class MaterialUtils {
    /**
     * Assigned only on servers below version 13, in the static block, so it stays null on newer
     * servers, where isCobweb and getCobweb use COBWEB instead.
     */
    private static Material legacyWeb = null;
    private static final Material spawnerMaterial;
    private static final Set<Material> fenceMaterials;
    private static final Set<Material> pistonMaterials;
    private static final Set<Material> stairMaterials;
    private static final Set<Material> signMaterials;
    private static final Set<Material> bedMaterials;
    private static Set<Material> passableMaterials;
    private static final Set<Material> shulkerBoxMaterials;
    public static final Material carrotOnStick;
    public static final Material lilyPad;
    private static Set<Material> trapdoorMaterials;

    /**
     * Below version 13 only AIR counts; from 13 on, CAVE_AIR and VOID_AIR count as well.
     */
    public static boolean isAir(final Material material) {
        if (ServerVersion.getVersion() < 13) {
            return material == Material.AIR;
        }
        return material == Material.AIR || material == Material.CAVE_AIR || material == Material.VOID_AIR;
    }

    public static boolean isAirBlock(final Block block) {
        final Material type = BlockUtil.getType(block);
        return isAir(type);
    }

    /**
     * The first name must exist on servers below 13 and the second on 13 and later, since
     * Material.valueOf throws IllegalArgumentException for an unknown name.
     */
    public static Material getMaterial(final String version8, final String version9) {
        if (ServerVersion.getVersion() < 13) {
            return Material.valueOf(version8);
        }
        return Material.valueOf(version9);
    }

    public static boolean isCobweb(final Material material) {
        if (ServerVersion.getVersion() >= 13) {
            return material == Material.COBWEB;
        }
        return material == MaterialUtils.legacyWeb;
    }

    public static Material getCobweb() {
        if (ServerVersion.getVersion() >= 13) {
            return Material.COBWEB;
        }
        return MaterialUtils.legacyWeb;
    }

    public static boolean isTrapdoor(final Material type) {
        return MaterialUtils.trapdoorMaterials.contains(type);
    }

    /**
     * Tries an exact valueOf first. If that throws, it falls back to a case-insensitive scan that
     * skips LEGACY_ constants, so "stone" resolves to STONE. A null name throws
     * NullPointerException, which is caught, and equalsIgnoreCase(null) then never matches, giving
     * an empty Optional.
     */
    public static Optional<Material> findMaterial(final String name) {
        Material result = null;
        try {
            result = Material.valueOf(name);
        }
        catch (Exception e) {
            for(Material material : Material.values()){
                if (material.name().startsWith("LEGACY_")) {
                    continue;
                }
                if (material.name().equalsIgnoreCase(name)) {
                    result = material;
                    break;
                }
            }
        }
        return Optional.ofNullable(result);
    }

    public static boolean isPassable(final Material type) {
        return MaterialUtils.passableMaterials.contains(type);
    }

    public static boolean isPassableBlock(final Block block) {
        return MaterialUtils.passableMaterials.contains(BlockUtil.getType(block));
    }

    /**
     * Below 13 only the passable set decides. From 13 on, a waterlogged block, any Levelled block
     * data or the listed underwater plants also count.
     */
    public static boolean isWater(final Block block) {
        if (ServerVersion.getVersion() < 13) {
            return isPassableBlock(block);
        }
        final BlockData blockData = BlockUtil.getBlockData(block);
        final Material type = BlockUtil.getType(block);
        return isPassableBlock(block) || (blockData instanceof Waterlogged && ((Waterlogged)blockData).isWaterlogged()) || blockData instanceof Levelled || type == Material.SEAGRASS || type == Material.BUBBLE_COLUMN || type == Material.TALL_SEAGRASS || type == Material.KELP || type == Material.KELP_PLANT;
    }

    public static boolean isShulkerBox(final Material material) {
        return MaterialUtils.shulkerBoxMaterials.contains(material);
    }

    public static boolean isBed(final Material material) {
        return MaterialUtils.bedMaterials.contains(material);
    }

    public static boolean isFence(final Material material) {
        return MaterialUtils.fenceMaterials.contains(material);
    }

    public static boolean isPiston(final Material material) {
        return MaterialUtils.pistonMaterials.contains(material);
    }

    public static boolean isStair(final Material material) {
        return MaterialUtils.stairMaterials.contains(material);
    }

    public static boolean isSign(final Material material) {
        return MaterialUtils.signMaterials.contains(material);
    }

    /**
     * EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so an empty
     * input returns the immutable empty set instead. Duplicate entries collapse into one.
     */
    private static <E extends Enum<E>> Set<E> toEnumSet(final Collection<E> collection) {
        if (collection.size() == 0) {
            return Collections.emptySet();
        }
        return EnumSet.copyOf(collection);
    }

    public static Material getSpawner() {
        return MaterialUtils.spawnerMaterial;
    }

    /**
     * Returns the shared set itself, not a copy.
     */
    public static Set<Material> getShulkerBoxes() {
        return MaterialUtils.shulkerBoxMaterials;
    }

    static {
        // Resolved through getMaterial because the constant is named CARROT_STICK before 13 and
        // CARROT_ON_A_STICK after.
        carrotOnStick = getMaterial("CARROT_STICK", "CARROT_ON_A_STICK");
        lilyPad = getMaterial("WATER_LILY", "");
        if (ServerVersion.getVersion() < 13) {
            MaterialUtils.passableMaterials = EnumSet.copyOf(MaterialCollections.fromArray(new Material[]{}));
        }
        else {
            MaterialUtils.passableMaterials = EnumSet.copyOf(MaterialCollections.fromArray(new Material[]{}));
        }
        if (ServerVersion.getVersion() < 13) {
            // Looked up by name, so these pre-13 constants need not exist in the API the class
            // compiles against.
            MaterialUtils.trapdoorMaterials = (Set<Material>)EnumSet.of(Material.valueOf("TRAP_DOOR"),  Material.valueOf("IRON_TRAPDOOR"));
        }
        else {
            // Takes every non-legacy name ending in TRAPDOOR, for example OAK_TRAPDOOR and
            // IRON_TRAPDOOR.
            MaterialUtils.trapdoorMaterials = EnumSet.copyOf(Arrays.stream(Material.values()).filter(material -> {
                if (material.name().startsWith("LEGACY_")) {
                    return false;
                }
                else {
                    return material.name().endsWith("TRAPDOOR");
                }
            }).collect(Collectors.toSet()));
        }
        if (ServerVersion.getVersion() < 13) {
            // WEB is likewise resolved by name and only on servers below 13.
            MaterialUtils.legacyWeb = Material.valueOf("WEB");
        }
        // Each category is gathered into a list first and turned into a set only after the scan is
        // done.
        final List<Material> fences = new ArrayList<>();
        final List<Material> pistons = new ArrayList<>();
        final List<Material> stairs = new ArrayList<>();
        final List<Material> signs = new ArrayList<>();
        final List<Material> beds = new ArrayList<>();
        final List<Material> shulker = new ArrayList<>();
        // The stairs category is broader than stairs: it also receives snow, cake, slabs, skulls
        // and, before 13, steps and BED_BLOCK.
        stairs.add(Material.SNOW);
        if (ServerVersion.getVersion() < 13) {
            stairs.add(Material.valueOf("CAKE_BLOCK"));
        }
        else {
            stairs.add(Material.CAKE);
        }
        if (ServerVersion.getVersion() < 13) {
            beds.add(Material.valueOf("BED_BLOCK"));
        }
        // Names starting with LEGACY_ are skipped so that old constants kept in the 13+ enum are
        // not sorted next to the modern ones.
        for (final Material material2 : Material.values()) {
            if (material2.name().startsWith("LEGACY_")) {
                continue;
            }
            // The substring match takes the plain SHULKER_BOX as well as colored ones such as
            // RED_SHULKER_BOX.
            if (material2.name().contains("SHULKER_BOX")) {
                shulker.add(material2);
            }
            if (ServerVersion.getVersion() >= 13 && material2.name().endsWith("")) {
                beds.add(material2);
            }
            // The substring match also catches wall signs, such as OAK_WALL_SIGN.
            if (material2.name().contains("SIGN")) {
                signs.add(material2);
            }
            if (material2.name().endsWith("STAIRS")) {
                stairs.add(material2);
            }
            if (material2.name().endsWith("SLAB")) {
                stairs.add(material2);
            }
            if (material2.name().endsWith("SKULL")) {
                stairs.add(material2);
            }
            if (ServerVersion.getVersion() >= 13) {
                // The lower-case contains test already covers the endsWith test and also catches
                // gates, for example OAK_FENCE_GATE.
                if (material2.name().endsWith("FENCE") || material2.name().toLowerCase().contains("fence")) {
                    fences.add(material2);
                }
                // Walls are grouped with fences, for example COBBLESTONE_WALL.
                if (material2.name().endsWith("_WALL")) {
                    fences.add(material2);
                }
                // From 13 on, pistons are matched by suffix (PISTON, STICKY_PISTON); below 13 by
                // prefix, such as PISTON_BASE.
                if (material2.name().endsWith("PISTON")) {
                    pistons.add(material2);
                }
                if (material2.name().endsWith("")) {
                    stairs.add(material2);
                }
            }
            else {
                if (material2.name().endsWith("FENCE") || material2.name().toLowerCase().contains("fence")) {
                    fences.add(material2);
                }
                if (material2.name().endsWith("_WALL")) {
                    fences.add(material2);
                }
                if (material2.name().startsWith("PISTON")) {
                    pistons.add(material2);
                }
                // Below 13, slabs are named with STEP, for example WOOD_STEP.
                if (material2.name().endsWith("STEP")) {
                    stairs.add(material2);
                }
                // Runs once per scanned material, but repeated entries collapse when the list
                // becomes an EnumSet.
                stairs.add(Material.valueOf("BED_BLOCK"));
            }
        }
        // The sets are built only after the scan, so each list is complete before it is converted.
        stairMaterials = toEnumSet(stairs);
        fenceMaterials = toEnumSet(fences);
        pistonMaterials = toEnumSet(pistons);
        signMaterials = toEnumSet(signs);
        bedMaterials = toEnumSet(beds);
        shulkerBoxMaterials = toEnumSet(shulker);
        // Named MOB_SPAWNER before 13 and SPAWNER after.
        spawnerMaterial = getMaterial("MOB_SPAWNER", "SPAWNER");
    }
}
