/*
 * Classifies Bukkit materials and blocks for checks that must work on servers both below and from
 * 1.13, choosing legacy or current material names by ServerVersion.getMinorVersion(). The static
 * initializer runs once when the class loads. It resolves version-named constants and makes one
 * scan of Material.values() to build the liquid, trapdoor, fence, piston, stair, sign, bed and
 * shulker box sets. Most queries then read those sets or compare against constants. The Block
 * overloads of isAir and isLiquid first fetch the material through PlayerEnvironment, then apply
 * the Material logic.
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

import me.quanebex.matrix.compatibility.CompatibilityMarker;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;

@CompatibilityMarker
public class MaterialTypes {

    /**
     * Assigned only when the minor version is below 13, to the legacy WEB constant; it stays null
     * otherwise, where the cobweb methods use COBWEB directly.
     */
    private static Material webMaterial;
    private final static Material spawner;
    /**
     * Built once by the static initializer from name patterns; each is an EnumSet, or an immutable
     * empty set when no material matched (see toEnumSet).
     */
    private final static Set<Material> fences, pistons, stairs, signs, beds, shulkerBoxes;
    private static Set<Material> liquids;
    public final static Material carrotOnStick;
    public final static Material lilyPad;

    static {
        // If the chosen name is absent on the running server, Material.valueOf throws
        // IllegalArgumentException here, which makes class initialization fail.
        carrotOnStick = getMaterialByVersion("CARROT_STICK", "CARROT_ON_A_STICK");
        lilyPad = getMaterialByVersion("WATER_LILY", "LILY_PAD");
        // Legacy servers also list the STATIONARY_ variants, so both still and flowing water and
        // lava match isLiquid.
        if (ServerVersion.getMinorVersion() < 13) {
            liquids = EnumSet.copyOf(Arrays.asList(new Material[]{Material.valueOf("STATIONARY_WATER"), Material.WATER, Material.valueOf("STATIONARY_LAVA"), Material.LAVA}));
        } else {

            liquids = EnumSet.copyOf(Arrays.asList(new Material[]{Material.WATER, Material.LAVA}));
        }

        if (ServerVersion.getMinorVersion() < 13) {
            trapdoorsSet = EnumSet.of(Material.valueOf("TRAP_DOOR"), Material.valueOf("IRON_TRAPDOOR"));
        } else {
            // On 1.13+ every non-legacy constant whose name ends in TRAPDOOR is taken. LEGACY_
            // aliases are filtered out so they never enter the set.
            trapdoorsSet = EnumSet.copyOf(Arrays.stream(Material.values())
                    .filter(p -> {
                        if (p.name().startsWith("LEGACY_")) {
                            return false;
                        }
                        if (!p.name().endsWith("TRAPDOOR")) {
                            return false;
                        }
                        return true;
                    })
                    .collect(Collectors.toSet()));
        }

        if (ServerVersion.getMinorVersion() < 13) {
            webMaterial = Material.valueOf("WEB");
        }

        List<Material> fenceList = new ArrayList<>();
        List<Material> pistonList = new ArrayList<>();
        List<Material> stairList = new ArrayList<>();
        List<Material> signList = new ArrayList<>();
        List<Material> bedList = new ArrayList<>();
        List<Material> shulkerList = new ArrayList<>();

        // Despite its name, this list gathers more than stairs: snow and cake here, and slabs,
        // skulls and beds from the loop below.
        stairList.add(Material.SNOW);
        if (ServerVersion.getMinorVersion() < 13) {
            stairList.add(Material.valueOf("CAKE_BLOCK"));
        } else {
            stairList.add(Material.CAKE);
        }
        // Before 1.13 the placed bed is the single BED_BLOCK material. On 1.13+ the loop adds each
        // name ending in _BED instead.
        if (ServerVersion.getMinorVersion() < 13) {
            bedList.add(Material.valueOf("BED_BLOCK"));
        }

        // A single pass over all materials feeds every list, and one material can land in several
        // lists. Names starting with LEGACY_ are skipped so legacy aliases stay out of every set.
        for (Material material : Material.values()) {
            if (material.name().startsWith("LEGACY_")) {
                continue;
            }
            if (material.name().contains("SHULKER_BOX")) {
                shulkerList.add(material);
            }

            if (ServerVersion.getMinorVersion() >= 13 && material.name().endsWith("_BED")) {
                bedList.add(material);
            }
            // Any name containing SIGN matches, not only names ending with it.
            if (material.name().contains("SIGN")) {
                signList.add(material);
            }
            if (material.name().endsWith("STAIRS")) {
                stairList.add(material);
            }
            if (material.name().endsWith("SLAB")) {
                stairList.add(material);
            }

            if (material.name().endsWith("SKULL")) {
                stairList.add(material);
            }

            if (ServerVersion.getMinorVersion() >= 13) {
                // The contains test already covers names ending in FENCE. It also takes names
                // where FENCE is followed by more, such as OAK_FENCE_GATE.
                if (material.name().endsWith("FENCE") || material.name().toLowerCase().contains("fence")) {
                    fenceList.add(material);
                }
                if (material.name().endsWith("_WALL")) {
                    fenceList.add(material);
                }
                if (material.name().endsWith("PISTON")) {
                    pistonList.add(material);
                }
                // Names ending in _BED also end in BED, so on 1.13+ beds go into both the bed list
                // and the stair list.
                if (material.name().endsWith("BED")) {
                    stairList.add(material);
                }
            } else {
                // Legacy servers use the pre-1.13 material names
                if (material.name().endsWith("FENCE") || material.name().toLowerCase().contains("fence")) {
                    fenceList.add(material);
                }
                if (material.name().endsWith("_WALL")) {
                    fenceList.add(material);
                }
                // Here the piston match is on the name's prefix, not its suffix as in the 1.13+
                // branch.
                if (material.name().startsWith("PISTON")) {
                    pistonList.add(material);
                }
                // STEP names join the slabs, matching how isCheckedBlock treats STEP alongside
                // _SLAB.
                if (material.name().endsWith("STEP")) {
                    stairList.add(material);
                }

                // This add runs on every iteration, but the EnumSet built below keeps a single
                // BED_BLOCK entry.
                stairList.add(Material.valueOf("BED_BLOCK"));
            }
        }
        // Each list goes through toEnumSet, which turns an empty list into an empty set instead of
        // failing.
        stairs = toEnumSet(stairList);
        fences = toEnumSet(fenceList);
        pistons = toEnumSet(pistonList);
        signs = toEnumSet(signList);
        beds = toEnumSet(bedList);
        shulkerBoxes = toEnumSet(shulkerList);

        spawner = getMaterialByVersion("MOB_SPAWNER", "SPAWNER");
    }

    public static boolean isAir(Material material) {
        // Below 1.13 only AIR is checked. The early return also keeps the code from referencing
        // CAVE_AIR and VOID_AIR there.
        if(ServerVersion.getMinorVersion() < 13){
            return material == Material.AIR;
        }
        if(material == Material.AIR){
            return true;
        }else if(material == Material.CAVE_AIR){
            return true;
        }else if(material == Material.VOID_AIR){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isAir(Block block) {
        return isAir(PlayerEnvironment.getBlockMaterial(block));
    }
    
    /**
     * For example, ("WATER_LILY", "LILY_PAD") yields WATER_LILY when the minor version is 12 and
     * LILY_PAD when it is 16. A name unknown to the server throws IllegalArgumentException.
     */
    public static Material getMaterialByVersion(final String pre13, final String post13) {
        if (ServerVersion.getMinorVersion() < 13) {
            return Material.valueOf(pre13);
        }
        return Material.valueOf(post13);
    }

    public static boolean isCobweb(final Material blockMaterial) {
        // On 1.13+ the method compares with COBWEB; below that, with webMaterial, which the
        // initializer set to WEB.
        if (ServerVersion.getMinorVersion() >= 13) {
            return blockMaterial == Material.COBWEB;
        }
        return blockMaterial == MaterialTypes.webMaterial;
    }

    public static Material getCobweb() {
        if (ServerVersion.getMinorVersion() >= 13) {
            return Material.COBWEB;
        }
        return MaterialTypes.webMaterial;
    }

    public static boolean isTrapdoor(final Material type) {
        // trapdoorsSet is filled in the static initializer even though it is declared further
        // down, so it is ready before any call.
        return MaterialTypes.trapdoorsSet.contains(type);
    }

    public static Optional<Material> findMaterial(String name) {
        Material result = null;
        // An exact enum lookup is tried first and can return any constant, including a LEGACY_ one
        // named exactly. Any exception, including the one for a null name, falls back to a
        // case-insensitive scan that skips LEGACY_ names. For example, "stone" fails valueOf and
        // then matches STONE; an unmatched or null name gives an empty Optional.
        try {
            result = Material.valueOf(name);
        } catch (Exception e) {
            for (Material material : Material.values()) {
                String mt = material.name();
                if (mt.startsWith("LEGACY_")) {
                    continue;
                }
                if (mt.equalsIgnoreCase(name)) {
                    result = material;
                    break;
                }
            }
        }
        return Optional.ofNullable(result);
    }

    /** At a player's feet, a block that takes away a fall: a liquid, a ladder, a vine or a web. */
    public static boolean isExcluded(Material type) {
        // Cobweb detection goes through isCobweb, so WEB or COBWEB is chosen by server version.
        return isLiquid(type) || isCobweb(type) || type == Material.LADDER || type == Material.VINE;
    }

    /** A block lower than a whole one that players stand on top of: a slab, stairs, a carpet or a snow layer. */
    public static boolean isCheckedBlock(Material type) {
        String name = type.name();
        // Slabs are caught by suffix: _SLAB on 1.13+ and STEP on older servers. isStair adds the
        // wider stair set from the initializer.
        return name.endsWith("_SLAB") || name.endsWith("STEP") || isStair(type) || name.endsWith("CARPET") || type == Material.SNOW;
    }

    /** A block of the material lets a player through: it is not solid (air, plants, liquids...). */
    public static boolean isPassable(Material type) {
        // Relies only on Material.isSolid; none of this class's sets is consulted.
        return !type.isSolid();
    }

    public static boolean isLiquid(Material type) {
        return liquids.contains(type);
    }

    public static boolean isLiquid(Block block) {
        return liquids.contains(PlayerEnvironment.getBlockMaterial(block));
    }

    public static boolean isWater(final Block b) {
        // Below 1.13 this is just the liquid check, so lava also counts as water there.
        if (ServerVersion.getMinorVersion() < 13) {
            return isLiquid(b);
        }
        BlockData blockData = PlayerEnvironment.getBlockDataChecked(b);
        Material type = PlayerEnvironment.getBlockMaterial(b);

        // On 1.13+ lava also passes this first test, because liquids holds LAVA. After that,
        // waterlogged blocks, any block whose data is Levelled regardless of material, and the
        // listed underwater plants and bubble columns count.
        if (isLiquid(b)) {
            return true;
        } else if (blockData instanceof Waterlogged && ((Waterlogged) blockData).isWaterlogged()) {
            return true;
        } else if (blockData instanceof Levelled) {
            return true;
        } else if (type == Material.SEAGRASS) {
            return true;
        } else if (type == Material.BUBBLE_COLUMN) {
            return true;
        } else if (type == Material.TALL_SEAGRASS) {
            return true;
        } else if (type == Material.KELP) {
            return true;
        } else if (type == Material.KELP_PLANT) {
            return true;
        }

        return false;

    }

    public static boolean isFence(Material material) {
        return fences.contains(material);
    }

    public static boolean isBed(Material material) {
        return beds.contains(material);
    }

    public static boolean isShulkerBox(Material material) {
        return shulkerBoxes.contains(material);
    }

    public static boolean isPiston(Material material) {
        return pistons.contains(material);
    }

    public static boolean isStair(Material material) {
        return stairs.contains(material);
    }

    public static boolean isSign(Material material) {
        return signs.contains(material);
    }

    private static <E extends Enum<E>> Set<E> toEnumSet(Collection<E> collection) {
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
        // EnumSet, so an empty input returns Collections.emptySet(), which is immutable.
        if (collection.size() == 0) {
            return Collections.emptySet();
        }
        return EnumSet.copyOf(collection);
    }

    private static Set<Material> trapdoorsSet;

    public static Material getSpawner() {
        return spawner;
    }

    /**
     * Returns the shared set itself rather than a copy. Any change made through it would also
     * change what isShulkerBox reports.
     */
    public static Set<Material> getShulkerBoxes() {
        return shulkerBoxes;
    }

}
