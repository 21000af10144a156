/*
 * Answers collision and block-lookup questions for player movement checks: it builds BoundingBox
 * volumes around a position or a from-to sweep, visits the integer block cells they cover through
 * BlockAccess and BlockShapes, and compares the shapes it finds with those volumes. Player heights
 * come from getHeightForPose. isOnGround, isLocationFree and clampVerticalMovement get their
 * shapes from getCollisionBoxes, and checkMovement combines three collectBlocks scans into a
 * MovementResult. The only shared state is the static excludedMaterials set, which
 * loadExcludedMaterials must fill before findBlockingBlock runs, because findBlockingBlock reads
 * it with no null check.
 */
package me.quanebex.matrix.checks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.misc.compatibility.FoliaSupport;
import me.quanebex.matrix.misc.compatibility.ObfuscationFixedClass;
import me.quanebex.matrix.misc.compatibility.StringObfuscationExclude;
import me.quanebex.matrix.misc.compatibility.WeakProtection;
import me.quanebex.matrix.thirdparty.kotlin.Pair;
import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.NotNull;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.util.Vector;

import xyz.wagyourtail.jvmdg.j11.NestMembers;

@NestMembers({CollisionHelper.class, BlockSearchResult.class})
@WeakProtection
@StringObfuscationExclude
@ObfuscationFixedClass
public class PhaseCollisions {

    // Null until loadExcludedMaterials runs. Each reload replaces it with a new set instead of
    // changing the old one.
    private static Set<Material> excludedMaterials;
    private static final double PLAYER_WIDTH = 0.30000001192;

    // Counts as grounded only when some collision box has a top exactly equal to the location's Y.
    // For example, standing on a full block at y=63 gives a box top of 64.0, which matches a
    // location Y of 64.0. Any offset at all, however small, fails this exact double comparison.
    public static boolean isOnGround(@NotNull Player player, @NotNull Location location, @NotNull CheckData cd) {
        BoundingBox box = new BoundingBox(location.toVector(), 0.3f, 1.5f);
        // Stretches the box one block downward so the block under the feet falls inside the
        // scanned cells.
        box.expandTowards(0, -1, 0);

        List<BoundingBox> collisions = getCollisionBoxes(player.getWorld(), box, cd);
        for (BoundingBox collideBox : collisions) {
            if (collideBox.getMaxY() == location.getY()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocationFree(@NotNull Location location, @NotNull CheckData cd) {
        // A location owned by another region is reported as not free, so its blocks are never read
        // from this thread.
        if (!FoliaSupport.INSTANCE.isLocationOwnedByCurrentRegion(location)) {
            return false;
        }
        BoundingBox box = new BoundingBox(location.toVector(), 0.20000001191999997, 1.5);
        // getCollisionBoxes returns every shape in a padded cell range, so each shape still needs
        // the intersects test below.
        for (BoundingBox collideBox : getCollisionBoxes(location.getWorld(), box, cd)) {
            if (collideBox.intersects(box)) {
                return false;
            }
        }
        return true;
    }

    // Any box at most 8 in every dimension passes. A larger box passes only if it fits within the
    // last movement distance plus 0.5. For example, a horizontal distance of 10 gives a limit of
    // 10.5, so a box 10.2 wide passes and one 11 wide fails. The max with 8.0 keeps the limit from
    // ever dropping below 8.
    private static boolean isWithinRange(CheckData cd, BoundingBox box) {
        if (box.getWidthX() <= 8 && box.getWidthZ() <= 8 && box.getHeight() <= 8) {
            return true;
        }
        double movementHorizontal = Math.max(cd.getMovementData().getHorizontalDistance() + 0.5, 8.0);
        double movementVertical = Math.max(cd.getMovementData().getVerticalDistance() + 0.5, 8.0);
        return box.getWidthX() <= movementHorizontal && box.getWidthZ() <= movementHorizontal && box.getHeight() <= movementVertical;
    }

    // Returns the vertical delta the player may really make. When moving up, the limit starts at
    // the head top at the target, toY + height, and drops to the bottom of any ceiling that lies
    // fully above the starting box. Example: from 64 to 65 with height 1.8 and a ceiling bottom at
    // 66.5 gives min(66.8, 66.5) - 1.8 - 64 = 0.7. When moving down, the limit starts at toY and
    // rises to the top of any floor below the start. Example: from 65 to 63.5 over a floor top of
    // 64 gives -1.0.
    public static double clampVerticalMovement(@NotNull Player player, @NotNull CheckData cd, @NotNull World world, @NotNull Vector from, @NotNull Vector to) {
        double height = getPlayerHeight(player);
        BoundingBox box = new BoundingBox(from, 0.3f, height);
        box.expandTowards(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
        // The extra 0.5 downward reaches floors just under a small drop.
        box.expandTowards(0, -0.5, 0);

        // Oversized sweeps skip clamping and return the raw delta, after logging the box sizes.
        if (!isWithinRange(cd, box)) {
            DebugLog.log(buildBadCollisionMessage(cd.getName(), box.getWidthX(), box.getWidthZ(), box.getHeight()));
            return to.getY() - from.getY();
        }
        // Shapes that already overlap the starting box are skipped, so a block the player already
        // stands inside never clamps the move.
        BoundingBox smallBox = new BoundingBox(from, PLAYER_WIDTH, height);

        double fromY = from.getY();
        double toY = to.getY();
        double deltaY = toY - fromY;
        if (deltaY > 0) {
            double limit = toY + height;
            for (BoundingBox collideBox : getCollisionBoxes(world, box, cd)) {
                if (collideBox.intersects(box) && !collideBox.intersects(smallBox) && collideBox.getMinY() >= smallBox.getMaxY()) {
                    limit = Math.min(limit, collideBox.getMinY());
                }
            }
            return limit - height - fromY;
        }
        if (deltaY < 0) {
            double limit = toY;
            for (BoundingBox collideBox : getCollisionBoxes(world, box, cd)) {
                if (collideBox.intersects(box) && !collideBox.intersects(smallBox) && collideBox.getMaxY() <= smallBox.getMinY()) {
                    limit = Math.max(limit, collideBox.getMaxY());
                }
            }
            return limit - fromY;
        }
        return to.getY() - from.getY();
    }

    private static String buildBadCollisionMessage(String method, double x, double y, double z) {
        return "Detected a bad collision request(" + method + "): " + x + "/" + y + "/" + z;
    }

    // Walks cells from floor(min) to floor(max + 1) inclusive on each axis, in x, z, y order. For
    // example, x from 0.2 to 0.8 visits cells 0 and 1. Every shape from every visited cell is
    // returned unfiltered, so callers must test for intersection themselves.
    public static @NotNull List<BoundingBox> getCollisionBoxes(@NotNull World world, @NotNull BoundingBox boundingBox, @NotNull CheckData cd) {
        List<BoundingBox> voxelShape = new ArrayList<>();

        int minX = MathUtil.floor(boundingBox.getMinX());
        int minY = MathUtil.floor(boundingBox.getMinY());
        int minZ = MathUtil.floor(boundingBox.getMinZ());
        int maxX = MathUtil.floor(boundingBox.getMaxX() + 1.0);
        int maxY = MathUtil.floor(boundingBox.getMaxY() + 1.0);
        int maxZ = MathUtil.floor(boundingBox.getMaxZ() + 1.0);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    Block block = BlockAccess.getBlock(world, x, y, z);
                    BoundingBox[] boxArray = BlockShapes.getPlayerShapes(block, BlockFlags.COLLISION, cd);
                    List<BoundingBox> list = Arrays.asList(boxArray);
                    voxelShape.addAll(list);
                }
            }
        }

        return voxelShape;
    }

    private static String formatExcludeDebug(String types) {
        return "(Phase#Debug) Exclude: " + types;
    }

    // Picks materials by name, skips LEGACY_ entries, and lowercases names so "trap" matches
    // regardless of case. Pre-1.13 pane and fence names are added with Material.valueOf, which
    // throws if the running server lacks that name. The set is assigned only after all additions
    // are made.
    public static void loadExcludedMaterials() {
        Set<Material> blocks = EnumSet.copyOf(Stream
                .of(Material.values())
                .filter(x -> !x.name().startsWith("LEGACY_"))
                .filter(x -> x.name().contains("STAIRS") // Stairs
                        || x.name().contains("LILY") // Lily
                        || x.name().contains("ANVIL") // Anvil
                        || x.name().contains("BREWING_STAND") // BS
                        || x.name().contains("SLIME_BLOCK") // SB
                        || x.name().contains("SWEET_BERRY_BUSH") // Berry
                        || x.name().contains("BAMBOO") // Bamboo
                        || x.name().contains("PISTON") // Piston
                        || x.name().contains("SHULKER") // Shulker
                        || x.name().toLowerCase().contains("trap") // *Trap*
                        || x.name().contains("SCAFFOLDING") // Scaffolding
                        || x.name().equals("CAULDRON") // Cauldron
                )
                .collect(Collectors.toSet()));

        // Server version compability
        if (ServerVersion.getMinor() < 13) {
            // 1.12-
            blocks.add(Material.valueOf("THIN_GLASS"));
            blocks.add(Material.valueOf("IRON_FENCE"));
            blocks.add(Material.valueOf("STAINED_GLASS_PANE"));
        }

        // Names from the config that fail to parse are dropped. Names already in the set are
        // removed too, so configuredBlocks holds only the real additions, and the debug line
        // reports just those.
        Set<Material> configuredBlocks = Matrix.getInstance().getConfigManager().getCheckConfig().getConfig().getStringList("phase.exclude_types").stream()
                .map(MaterialUtil::parse)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(((Predicate<Material>) blocks::contains).negate())
                .collect(Collectors.toSet());
        blocks.addAll(configuredBlocks);
        excludedMaterials = blocks;

        if (configuredBlocks.size() > 0) {
            Matrix.debug(formatExcludeDebug(configuredBlocks.stream().map(Material::name).collect(Collectors.joining(","))));
        }
    }

    public static double getPlayerHeight(@NotNull Player player) {
        return getHeightForPose(player, false);
    }

    public static double getCrouchingHeight(@NotNull Player player) {
        return getHeightForPose(player, true);
    }

    // On servers with minor version 14 or above, the player's Pose decides the height, and
    // forceCrouch turns STANDING into SNEAKING. With PhaseSettings enabled, a sneaking height
    // depends on the client protocol: below 107 gives 1.8, 335 to 404 gives 1.65, and 477 and
    // above gives 1.5. Any other protocol hits the break and returns 0.6, the same as SWIMMING.
    // Older servers follow the same protocol rules, or use the server minor version when the
    // setting is off, and otherwise fall through to 1.8. The float literals widen to doubles, so
    // 1.8f returns 1.7999999523162842.
    private static double getHeightForPose(@NotNull Player player, Boolean forceCrouch) {
        if (ServerVersion.getMinor() >= 14) {
            Pose pose = player.getPose();
            if (pose == Pose.STANDING && forceCrouch) {
                pose = Pose.SNEAKING;
            }

            switch (pose) {
                case FALL_FLYING: // Elytra
                case SPIN_ATTACK: // Riptide
                case SLEEPING: // Sleeping
                case STANDING: // Standing
                    return 1.8f;
                case SNEAKING: // Crouching
                    if (PhaseSettings.isEnabled()) {
                        CheckData cd = Matrix.getInstance().getDataManager().getData(player.getUniqueId());
                        if (cd.getProtocolVersion() < 107) {
                            return 1.8f;
                        }
                        if (cd.getProtocolVersion() >= 335 &&
                                cd.getProtocolVersion() <= 404) {
                            return 1.65f;
                        }
                        if (cd.getProtocolVersion() >= 477) {
                            return 1.5f;
                        }
                        break;
                    } else {
                        return 1.5f;
                    }
                case SWIMMING: // Swimming
                    break;
                case DYING: // Dying
                default:
                    return 1.8f;
            }
            return 0.6f;
        } else {
            boolean sneaking = forceCrouch || player.isSneaking();
            if (!sneaking) {
                return 1.8f;
            }
            if (PhaseSettings.isEnabled()) {
                CheckData cd = Matrix.getInstance().getDataManager().getData(player.getUniqueId());
                if (cd.getProtocolVersion() < 107) {
                    return 1.8f;
                }
                if (cd.getProtocolVersion() >= 335 &&
                        cd.getProtocolVersion() <= 404) {
                    return 1.65f;
                }
                if (cd.getProtocolVersion() >= 477) {
                    return 1.5f;
                }
            } else {
                // Legacy versions
                if (ServerVersion.getMinor() == 8) {
                    return 1.8f;
                }
                if (ServerVersion.getMinor() >= 12) {
                    return 1.65f;
                }
            }
        }
        return 1.8f;
    }

    // Scans cells from floor(min) up to, but not including, ceil(max). It reports true when any
    // block with a collision shape has a top, as given by BlockShapes.getMaxY, above the
    // location's Y and no more than 2.8 above it. The foot-level cell counts as well.
    public static Boolean isBlockAbove(Location location) {
        BoundingBox searchBox = new BoundingBox(location.toVector(), 0.31f, 1.8f);

        int minX = AngleUtil.floor(searchBox.getMinX());
        int minY = AngleUtil.floor(searchBox.getMinY());
        int minZ = AngleUtil.floor(searchBox.getMinZ());
        int maxX = AngleUtil.ceil(searchBox.getMaxX());
        int maxY = AngleUtil.ceil(searchBox.getMaxY());
        int maxZ = AngleUtil.ceil(searchBox.getMaxZ());

        for (int minecraftX = minX; minecraftX < maxX; minecraftX++) {
            for (int minecraftZ = minZ; minecraftZ < maxZ; minecraftZ++) {
                for (int minecraftY = minY; minecraftY < maxY; minecraftY++) {
                    Block block = BlockAccess.getBlock(Objects.requireNonNull(location.getWorld()), minecraftX, minecraftY, minecraftZ);
                    BoundingBox[] boxArray = BlockShapes.getShapes(block, BlockFlags.COLLISION, block.getType());
                    if (boxArray.length > 0) {
                        double collisionY = BlockShapes.getMaxY(boxArray);
                        if (collisionY > location.getY() && (collisionY <= location.getY() + 2.8)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    // Returns the set of non-air materials whose collision shapes touch the box, or that have no
    // collision shape at all. It pairs this with a flag that becomes true once a liquid cell is in
    // contact. Liquid levels of 8 or more are treated as 0. The surface height is f = y + 1 -
    // (level + 1) / 9, so level 0 in cell 62 gives about 62.889 and level 3 gives about 62.556.
    // After the flag is set, the liquid test is skipped for the remaining cells.
    public static @NotNull Pair<Set<Material>, Boolean> collectBlocks(@NotNull World world, @NotNull BoundingBox box, boolean full) {
        // Growing the box by 0.003 lets the partial mode detect liquids that only touch the box's
        // faces.
        BoundingBox fullBox = box.grow(0.003);
        boolean foundMinecartLoc = false;
        Set<Material> set = new HashSet<>();

        int minX = AngleUtil.floor(box.getMinX());
        int minY = AngleUtil.floor(box.getMinY());
        int minZ = AngleUtil.floor(box.getMinZ());
        int maxX = AngleUtil.ceil(box.getMaxX());
        int maxY = AngleUtil.ceil(box.getMaxY());
        int maxZ = AngleUtil.ceil(box.getMaxZ());
        boolean legacy = ServerVersion.getMinor() <= 12;

        // The full mode only looks at cells 0.4 inside the box's bottom and top. For example, a
        // box from 64.0 to 65.8 gives floor(64.399) = 64 and ceil(65.401) = 66, so it checks cells
        // 64 and 65.
        int boxMinY_feet = AngleUtil.floor(box.getMinY() + 0.4f - 0.001);
        int boxMaxY_feet = AngleUtil.ceil(box.getMaxY() - 0.4f + 0.001);
        for (int minecraftX = minX; minecraftX < maxX; minecraftX++) {
            for (int minecraftZ = minZ; minecraftZ < maxZ; minecraftZ++) {
                for (int minecraftY = minY; minecraftY < maxY; minecraftY++) {
                    Block block = BlockAccess.getBlock(world, minecraftX, minecraftY, minecraftZ);
                    Material type = block.getType();
                    if (!(type == Material.AIR)) {
                        if (!foundMinecartLoc && MaterialUtil.isLiquid(block, type)) {
                            // Legacy servers read the raw block data byte. Newer ones read the
                            // Levelled level, or 0 when the data is not Levelled.
                            int level = legacy ? block.getData() : getFluidLevel(block);

                            if (level >= 8) {
                                level = 0;
                            }
                            float f = (float) (minecraftY + 1) - (float) (level + 1) / 9.0F;

                            if (!full) {
                                if (box.getMinY() <= f && box.getMaxY() >= minecraftY) {
                                    if (fullBox.intersects(BlockShapes.getBounds(block))) {
                                        foundMinecartLoc = true;
                                    }
                                }
                            } else {
                                if (minecraftY >= boxMinY_feet && minecraftY < boxMaxY_feet && (boxMaxY_feet) >= f) {
                                    foundMinecartLoc = true;
                                }
                            }
                        }

                        BoundingBox[] boxArray = BlockShapes.getShapes(block, BlockFlags.COLLISION, type);
                        BoundingBox collision = box;
                        // An empty shape array counts as a match, so blocks without a collision
                        // shape are still recorded.
                        if (boxArray.length == 0 || collision.intersectsAny(boxArray)) {
                            set.add(BlockAccess.getType(block));
                        }
                    }
                }
            }
        }

        return new Pair<>(set, foundMinecartLoc);
    }

    // Collects the material of every cell touched by the swept box, including air. The 0.001 inset
    // keeps an edge that lies exactly on a cell boundary from pulling in the next cell. For
    // example, maxX 5.0 stops at floor(4.999) = 4.
    public static EnumSet<Material> getBlockTypes(@NotNull Player player, @NotNull Location from, @NotNull Location to) {
        double height = getPlayerHeight(player);
        Set<Material> types = new HashSet<>();
        Vector diff = AngleUtil.copy(to.toVector()).subtract(from.toVector());

        BoundingBox movement = new BoundingBox(from.toVector(), PLAYER_WIDTH, height);
        movement.expandTowards(diff.getX(), diff.getY(), diff.getZ());

        World world = player.getWorld();
        for (int x = MathUtil.floor(movement.getMinX() + 0.001); x <= MathUtil.floor(movement.getMaxX() - 0.001); x++) {
            for (int z = MathUtil.floor(movement.getMinZ() + 0.001); z <= MathUtil.floor(movement.getMaxZ() - 0.001); z++) {
                for (int y = MathUtil.floor(movement.getMinY() + 0.001); y <= MathUtil.floor(movement.getMaxY() - 0.001); y++) {
                    types.add(world.getBlockAt(x, y, z).getType());
                }
            }
        }
        return EnumSet.copyOf(types);
    }

    private static int getFluidLevel(Block block) {
        BlockData data = block.getBlockData();
        if (data instanceof Levelled) {
            return ((Levelled) data).getLevel();
        } else {
            return 0;
        }
    }

    // A move longer than 12 blocks is checked as two stationary checks, at the target and at the
    // start, and the results are merged. Both calls pass the same location twice, so their
    // distance is 0 and the recursion stops after one level. Otherwise "full" mode depends on the
    // MoveType coming before PARTIAL in declaration order.
    @NotNull
    public static MovementResult checkMovement(@NotNull Player player, @NotNull World world, @NotNull Location from, @NotNull Location to, @NotNull MoveType type) {
        if (AngleUtil.distance(from, to) > 12) {
            MovementResult result = checkMovement(player, world, to, to, type);
            result.merge(checkMovement(player, world, from, from, type));
            return result;
        }
        double playerHeight = getPlayerHeight(player);
        boolean full = type.ordinal() < MoveType.PARTIAL.ordinal();

        BoundingBox playerFrom = new BoundingBox(from.toVector(), 0.30200001192, playerHeight);
        BoundingBox playerTo = new BoundingBox(to.toVector(), 0.30200001192, playerHeight);

        Pair<Set<Material>, Boolean> result = collectBlocks(world, playerFrom, full);
        Pair<Set<Material>, Boolean> toResult = collectBlocks(world, playerTo, full);
        // playerFrom is changed only after its own scan. It then reaches 0.4376 lower, so the
        // third scan covers the blocks just under the feet.
        playerFrom.setMinY(playerFrom.getMinY() - 0.4376);
        Pair<Set<Material>, Boolean> belowResult = collectBlocks(world, playerFrom, full);

        // The from-scan's set becomes the combined set. Each collectBlocks call builds a new
        // HashSet, so the addAll does not change the other results.
        Set<Material> blocks = result.getFirst();
        blocks.addAll(toResult.getFirst());

        boolean fromMinecart = result.getSecond();
        boolean toMinecart = toResult.getSecond();

        return new MovementResult(from.toVector(), to.toVector(), blocks, fromMinecart || toMinecart, fromMinecart, toMinecart, belowResult.getFirst());
    }

    // Uses the crouching height and scans cells from two below the truncated minimum to one above
    // the maximum, in x, y, z order. Passable blocks, excluded materials and zero-height shapes
    // are skipped. foundCollision becomes true for any shape that touches both the sweep and the
    // target box. The first such shape that does not also overlap the starting box names the
    // blocking block and ends the whole scan. For example, walking into a wall returns the wall
    // block. A block the player already stood inside only sets the flag.
    @NotNull
    public static BlockSearchResult findBlockingBlock(@NotNull Player player, @NotNull Vector from, @NotNull Vector to, @NotNull World world, @NotNull CheckData cd) {
        Optional<Block> result = Optional.empty();
        boolean foundCollision = false;

        double playerHeight = getCrouchingHeight(player);
        Vector diff = AngleUtil.copy(to).subtract(from);

        BoundingBox movement = new BoundingBox(from, PLAYER_WIDTH, playerHeight);
        movement.expandTowards(diff.getX(), diff.getY(), diff.getZ());

        BoundingBox fromBox = new BoundingBox(from, PLAYER_WIDTH, playerHeight);
        BoundingBox toBox = new BoundingBox(to, PLAYER_WIDTH, playerHeight);

        outer:
        for (int x = (int) movement.getMinX() - 2; x <= movement.getMaxX() + 1; x++) {
            for (int y = (int) movement.getMinY() - 2; y <= movement.getMaxY() + 1; y++) {
                for (int z = (int) movement.getMinZ() - 2; z <= movement.getMaxZ() + 1; z++) {
                    Block block = BlockAccess.getBlock(world, x, y, z);
                    Material material = BlockAccess.getType(block);

                    // Special block matching
                    if (MaterialUtil.isPassable(material) || excludedMaterials.contains(material)) continue;

                    for (BoundingBox boundingBox : BlockShapes.getPlayerShapes(block, BlockFlags.COLLISION, cd)) {
                        // Ignore no-clip shapes
                        if (boundingBox.getHeight() == 0) continue;

                        if (boundingBox.intersects(movement) &&  // Block inside full movement
                                boundingBox.intersects(toBox)) { // Block inside to location
                            foundCollision = true;
                            if (!boundingBox.intersects(fromBox)) { // Block outside from location
                                result = Optional.of(block);
                                break outer;
                            }
                        }
                    }
                }
            }
        }
        return new BlockSearchResult(result, foundCollision);
    }
}
