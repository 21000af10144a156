/*
 * Sorts Bukkit materials into block categories that work on servers both before and after 1.13,
 * when many material names changed. A static initializer runs once when the class loads. It reads
 * the minor version from ServerVersion, resolves renamed constants by their string names, and
 * scans Material.values() by name pattern to build the category sets. The public predicates then
 * only test membership in those sets or compare against version-specific constants. Every answer
 * therefore depends on the initializer having taken the branch that matches the running server.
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

import me.quanebex.matrix.compatibility.CompatibleWith;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;

@CompatibleWith
public class BlockTypes {

    /**
     * Resolved once at class load through valueForVersion, so the legacy or the current constant
     * name is used depending on the server.
     */
    public static final Material carrotStick;
    public static final Material waterLily;

    /**
     * Set only on servers below 1.13 and left null otherwise; isCobweb and getCobweb read it only
     * on that same branch.
     */
    private static Material legacyWeb;
    private static final Material spawner;
    /**
     * Each set is filled from name matches in the static initializer and is afterwards only read.
     */
    private static final Set<Material> fences;
    private static final Set<Material> pistons;
    private static final Set<Material> stairs;
    private static final Set<Material> signs;
    private static final Set<Material> beds;
    private static Set<Material> liquids;
    private static Set<Material> trapdoors;
    private static final Set<Material> shulkerBoxes;

    static {
        carrotStick = valueForVersion("CARROT_STICK", "CARROT_ON_A_STICK");
        waterLily = valueForVersion("WATER_LILY", "LILY_PAD");


        // Below 1.13 still and flowing liquids are separate materials, so both the STATIONARY_
        // names and the plain ones are listed. The old names are resolved by string, and only on
        // the branch where they exist.
        if (ServerVersion.getMinorVersion() < 13) {
            liquids = EnumSet.copyOf(Arrays.asList(new Material[]{
                    Material.valueOf("STATIONARY_WATER"), Material.WATER, Material.valueOf("STATIONARY_LAVA"), Material.LAVA}));
        } else {
            liquids = EnumSet.copyOf(Arrays.asList(new Material[]{Material.WATER, Material.LAVA}));
        }

        if (ServerVersion.getMinorVersion() < 13) {
            trapdoors = EnumSet.of(Material.valueOf("TRAP_DOOR"), Material.valueOf("IRON_TRAPDOOR"));
        } else {
            // From 1.13 each trapdoor is its own material, so every non-legacy name ending in
            // TRAPDOOR is collected, for example IRON_TRAPDOOR and OAK_TRAPDOOR.
            trapdoors = EnumSet.copyOf(Arrays.stream(Material.values()).filter(material -> {
                if (material.name().startsWith("LEGACY_")) {
                    return false;
                }
                if (!material.name().endsWith("TRAPDOOR")) {
                    return false;
                }
                return true;
            }).collect(Collectors.toSet()));
        }

        if (ServerVersion.getMinorVersion() < 13) {
            legacyWeb = Material.valueOf("WEB");
        }

        // Lists are gathered first and turned into sets by toEnumSet at the end, because a
        // category may come out empty.
        List<Material> fenceList = new ArrayList<>();
        List<Material> pistonList = new ArrayList<>();
        List<Material> stairList = new ArrayList<>();
        List<Material> signList = new ArrayList<>();
        List<Material> bedList = new ArrayList<>();
        List<Material> shulker = new ArrayList<>();

        // The stairs set holds more than stairs: snow, cake, slabs, skulls and beds are added too,
        // so isStairs is true for all of them.
        stairList.add(Material.SNOW);
        if (ServerVersion.getMinorVersion() < 13) {
            stairList.add(Material.valueOf("CAKE_BLOCK"));
        } else {
            stairList.add(Material.CAKE);
        }
        if (ServerVersion.getMinorVersion() < 13) {
            bedList.add(Material.valueOf("BED_BLOCK"));
        }

        // One pass over all materials tests each name against every pattern, so a material can
        // land in several sets. Names starting with LEGACY_ are skipped so that only current names
        // match.
        for (Material mat : Material.values()) {
            if (mat.name().startsWith("LEGACY_")) {
                continue;
            }
            // A substring test, so the plain box and coloured ones such as RED_SHULKER_BOX all
            // count.
            if (mat.name().contains("SHULKER_BOX")) {
                shulker.add(mat);
            }

            if (ServerVersion.getMinorVersion() >= 13 && mat.name().endsWith("_BED")) {
                bedList.add(mat);
            }

            // Any name containing SIGN matches, including wall variants such as OAK_WALL_SIGN.
            if (mat.name().contains("SIGN")) {
                signList.add(mat);
            }

            if (mat.name().endsWith("STAIRS")) {
                stairList.add(mat);
            }
            if (mat.name().endsWith("SLAB")) {
                stairList.add(mat);
            }
            if (mat.name().endsWith("SKULL")) {
                stairList.add(mat);
            }

            if (ServerVersion.getMinorVersion() >= 13) {
                // 1.13 and newer
                if (mat.name().endsWith("FENCE") || mat.name().toLowerCase().contains("fence")) {
                    fenceList.add(mat);
                }
                if (mat.name().endsWith("_WALL")) {
                    fenceList.add(mat);
                }

                // From 1.13 pistons are matched by suffix, for example STICKY_PISTON, while the
                // older branch matches by prefix.
                if (mat.name().endsWith("PISTON")) {
                    pistonList.add(mat);
                }

                if (mat.name().endsWith("BED")) {
                    stairList.add(mat);
                }
            } else {
                // older than 1.13
                if (mat.name().endsWith("FENCE") || mat.name().toLowerCase().contains("fence")) {
                    fenceList.add(mat);
                }
                if (mat.name().endsWith("_WALL")) {
                    fenceList.add(mat);
                }

                if (mat.name().startsWith("PISTON")) {
                    pistonList.add(mat);
                }

                if (mat.name().endsWith("STEP")) {
                    stairList.add(mat);
                }

                // Runs once per material on this branch; the repeats collapse to one entry when
                // the list becomes a set.
                stairList.add(Material.valueOf("BED_BLOCK"));
            }
        }

        stairs = toEnumSet(stairList);
        fences = toEnumSet(fenceList);
        pistons = toEnumSet(pistonList);
        signs = toEnumSet(signList);
        beds = toEnumSet(bedList);
        shulkerBoxes = toEnumSet(shulker);

        spawner = valueForVersion("MOB_SPAWNER","SPAWNER");
    }

    /**
     * From 1.13 there are three air materials and all of them count; before that only AIR is
     * checked.
     */
    public static boolean isAir(Material type) {
        if (ServerVersion.getMinorVersion() < 13) {
            return type == Material.AIR;
        }
        if (type == Material.AIR) {
            return true;
        }
        if (type == Material.CAVE_AIR) {
            return true;
        }
        if (type == Material.VOID_AIR) {
            return true;
        }
        return false;
    }

    public static boolean isAirBlock(Block block) {
        return isAir(PlayerEnvironment.getBlockMaterial(block));
    }

    /**
     * Picks the name for the running version and resolves it with Material.valueOf, which throws
     * IllegalArgumentException if that name is not a material on this server. Example:
     * valueForVersion("WATER_LILY", "LILY_PAD") yields LILY_PAD on 1.13 and newer.
     */
    public static Material valueForVersion(String legacy, String atomic) {
        if (ServerVersion.getMinorVersion() < 13) {
            return Material.valueOf(legacy);
        } else {
            return Material.valueOf(atomic);
        }
    }

    public static boolean isCobweb(Material material) {
        if (ServerVersion.getMinorVersion() >= 13) {
            return material == Material.COBWEB;
        } else {
            return material == legacyWeb;
        }
    }

    public static Material getCobweb() {
        if (ServerVersion.getMinorVersion() >= 13) {
            return Material.COBWEB;
        } else {
            return legacyWeb;
        }
    }

    public static boolean isTrapdoor(Material type) {
        return trapdoors.contains(type);
    }

    /**
     * First tries the exact constant name. On any exception, such as an unknown name or null, it
     * falls back to a case-insensitive scan that ignores LEGACY_ names, so "oak_log" fails valueOf
     * but then matches OAK_LOG. If nothing matches, the result is empty; for null input this
     * happens because equalsIgnoreCase(null) is false.
     */
    public static Optional<Material> findMaterial(String str) {
        Material result = null;
        try {
            result = Material.valueOf(str);
        } catch (Exception e) {
            for (Material material : Material.values()) {
                String mt = material.name();
                if(!mt.startsWith("LEGACY_") && mt.equalsIgnoreCase(str)) {
                    result = material;
                    break;
                }
            }
        }
        return Optional.ofNullable(result);
    }

    public static boolean isLiquid(Material type) {
        return liquids.contains(type);
    }

    public static boolean isLiquidBlock(Block block) {
        return liquids.contains(PlayerEnvironment.getBlockMaterial(block));
    }

    public static boolean containsWater(Block block) {
        // Before 1.13 there is no block data, so only the water materials count as water.
        if (ServerVersion.getMinorVersion() < 13) {
            return isLiquidBlock(block) && PlayerEnvironment.getBlockMaterial(block).name().endsWith("WATER");
        } else {
            // From 1.13, water is detected in several ways, and each one returns true on its own.
            // A block counts if it is plain water, is any waterlogged block, is water carrying a
            // level, or is one of a fixed list of underwater materials.
            BlockData blockData = PlayerEnvironment.getBlockDataChecked(block);
            Material type = PlayerEnvironment.getBlockMaterial(block);
            if (isLiquidBlock(block) && type == Material.WATER) {
                return true;
            } else if (blockData instanceof Waterlogged && ((Waterlogged) blockData).isWaterlogged()) {
                return true;
            } else if (blockData instanceof Levelled && type == Material.WATER) {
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
        }
        return false;
    }

    public static boolean isShulkerBox(Material material) {
        return shulkerBoxes.contains(material);
    }

    public static boolean isBed(Material material) {
        return beds.contains(material);
    }

    public static boolean isFence(Material material) {
        return fences.contains(material);
    }

    public static boolean isPiston(Material material) {
        return pistons.contains(material);
    }

    public static boolean isStairs(Material material) {
        return stairs.contains(material);
    }

    public static boolean isSign(Material material) {
        return signs.contains(material);
    }

    /**
     * EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
     * EnumSet, because it cannot infer the enum type. An empty category therefore becomes an empty
     * set returned by Collections.emptySet instead.
     */
    private static <E extends Enum<E>> Set<E> toEnumSet(Collection<E> collection) {
        if (collection.size() == 0) {
            return Collections.emptySet();
        }
        return EnumSet.copyOf(collection);
    }

    public static Material getSpawner() {
        return spawner;
    }

    /**
     * Returns the stored set itself, so callers share the same instance that isShulkerBox reads.
     */
    public static Set<Material> getShulkerBoxes() {
        return shulkerBoxes;
    }


}
