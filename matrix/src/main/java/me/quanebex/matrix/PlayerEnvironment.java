/*
 * Classifies the world around a player or location for movement checks. Most static methods sample
 * a small, fixed set of blocks: the feet and head blocks, one or two blocks below, and the eight
 * horizontal neighbours in HORIZONTAL_FACES. Some sample a wider box from getBlocksAround instead,
 * and each tests materials through MaterialTypes, BlockBoxes and WrappedBlock. Every result is
 * read fresh from the world on each call, and the class's only own state is the retries counter.
 * buildContext joins the slime, bed and piston tests with a CollisionTrace into a PlayerHistory,
 * and calls that touch newer materials check ServerVersion before reading those constants.
 * verifyPluginIntegrity inspects the plugin's own jar and can turn off three static flags and
 * schedule a console stop.
 */
package me.quanebex.matrix;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import me.quanebex.matrix.compatibility.CompatibilityMarker;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Openable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

@CompatibilityMarker
public final class PlayerEnvironment {
    /**
     * The four cardinal faces come first, then the four diagonals. Every neighbour loop below
     * walks this array, so a ring around one block is 8 blocks and a block plus its ring is 9.
     */
    public static final BlockFace[] HORIZONTAL_FACES = {
            BlockFace.EAST,
            BlockFace.NORTH,
            BlockFace.SOUTH,
            BlockFace.WEST,
            BlockFace.NORTH_EAST,
            BlockFace.NORTH_WEST,
            BlockFace.SOUTH_EAST,
            BlockFace.SOUTH_WEST
    };

    // Keep count of the verifications we have done so far
    private static int retries;

    /**
     * Scans the 256 blocks from getBlocksAround and stops at the first one the ClientBlockManager
     * tracks; if no tracked block lies in that box, the result is false.
     */
    public static boolean hasClientBlockNearby(Location location) {
        ClientBlockManager cbm = Matrix.getInstance().getClientBlockManager();
        return getBlocksAround(location).anyMatch(cbm::containsBlock);
    }

    public static boolean collidesWithSolid(Location location) {
        World world = location.getWorld();
        BoundingBox2 box = new BoundingBox2(location.toVector(), 0.4, 2.0);
        // True as soon as any corner block of the box built at the location is not air; a box
        // whose corners all sit in air gives false.
        return box.getCornerBlocks(world).stream().anyMatch(block -> !MaterialTypes.isAir(block));
    }

    public static boolean isInsideClientBlock(Location location) {
        final ClientBlockManager clientBlockManager = Matrix.getInstance().getClientBlockManager();
        final Set<Block> blocks = getBlocksAround(location)
                .filter(clientBlockManager::containsBlock)
                .collect(Collectors.toSet());
        // Only blocks the manager tracks are tested, and only in X and Z, so the location counts
        // as inside when its horizontal position lies within one of them at any of the four
        // scanned heights.
        for (Block block : blocks) {
            if (isVectorInsideBlock(block, location.toVector())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Y is not compared, and the bounds are strict: against a block at x = 10, x = 10.0 is outside
     * while x = 10.01 is inside.
     */
    private static boolean isVectorInsideBlock(Block block, Vector vector) {
        return vector.getX() > block.getX() &&
                vector.getZ() > block.getZ() &&
                vector.getX() < block.getX() + 1 &&
                vector.getZ() < block.getZ() + 1;
    }

    /**
     * Counts the horizontal neighbours, diagonals included, whose type is not air, so the result
     * runs from 0 to 8. A block walled by stone on three sides and open elsewhere returns 3.
     */
    public static int countOpenNeighbours(Block block) {
        int amount = 0;
        for (final BlockFace face : HORIZONTAL_FACES) {
            if (!MaterialTypes.isAir(block.getRelative(face).getType())) {
                amount++;
            }
        }
        return amount;
    }

    public static Block getBlockAt(World world, int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    /**
     * The flags come from the block at from, the block below it and the block below that. Slime or
     * a bed in either of the first two, or in the ring around either of the lower two, sets the
     * matching flag.
     */
    public static PlayerHistory buildContext(Location from, Location to, Player player, PlayerData playerData) {
        WrappedBlock fromBlock = WrappedBlock.of(from);
        WrappedBlock fromDown = fromBlock.getRelative(BlockFace.DOWN);
        WrappedBlock fromDownDown = fromDown.getRelative(BlockFace.DOWN);

        Material fromType = fromBlock.getType();
        boolean onSlime = false;
        boolean onBed = false;

        if (isSlimeBlock(fromType)) {
            onSlime = true;
        }

        if (MaterialTypes.isBed(fromType)) {
            onBed = true;
        }

        if (isSlimeBlock(fromDown.getType())) {
            onSlime = true;
        }

        if (MaterialTypes.isBed(fromDown.getType())) {
            onBed = true;
        }

        // Check the neighbours of the two blocks below the player
        for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
            Material type = fromDown.getRelative(rel).getType();
            Material type2 = fromDownDown.getRelative(rel).getType();
            if (isSlimeBlock(type) || isSlimeBlock(type2)) {
                onSlime = true;
            }
            if (MaterialTypes.isBed(type) || MaterialTypes.isBed(type2)) {
                onBed = true;
            }
        }

        // The piston query reads the tracker before removeExpired runs on it, so each context
        // built sees the tracker as it was before this call's pruning.
        boolean isPiston = playerData.getTracker().isNearPiston(from);
        playerData.getTracker().removeExpired();
        // The collision trace covers the move from the old location to the new one in from's
        // world.
        return new PlayerHistory(isPiston, onSlime, onBed,
                CollisionTrace.trace(player, from.getWorld(), from, to));
    }

    /**
     * Visits only the chunk columns the radius square overlaps. For x = 15.5 and radius 2,
     * floor(13.5) >> 4 = 0 and floor(17.5) >> 4 = 1, so chunk columns 0 and 1 are scanned along X.
     */
    public static Set<Entity> getNearbyEntities(Location location, double radius) {
        Set<Entity> entities = new HashSet<>();

        World world = location.getWorld();
        // A location without a world yields an empty set instead of failing later.
        if (world == null) {
            return new HashSet<>();
        }

        for (int chunkX = LocationUtil2.floor((location.getX() - radius)) >> 4; chunkX <= LocationUtil2.floor((location.getX() + radius)) >> 4; chunkX++) {
            for (int chunkZ = LocationUtil2.floor((location.getZ() - radius)) >> 4; chunkZ <= LocationUtil2.floor((location.getZ() + radius)) >> 4; chunkZ++) {
                // Unloaded chunks are skipped, so getChunkAt is only called on loaded chunks and
                // entities in unloaded ones are never returned.
                if (world.isChunkLoaded(chunkX, chunkZ)) {
                    for (Entity entity : world.getChunkAt(chunkX, chunkZ).getEntities()) {
                        // The same-world test keeps distanceSquared from comparing locations in
                        // different worlds, which Bukkit rejects with an exception.
                        if (world == entity.getWorld()) {
                            // Comparing squared values gives a sphere test without a square root;
                            // with radius 2, an entity at distance squared 4.0 is kept and one at
                            // 4.01 is not.
                            if (entity.getLocation().distanceSquared(location) <= (radius * radius)) {
                                entities.add(entity);
                            }
                        }
                    }
                }
            }
        }
        return entities;
    }

    public static boolean isInClimbable(Location playerLocation) {
        Block block = playerLocation.getBlock();
        Block up = block.getRelative(BlockFace.UP);
        // True when the feet block or the block above it has no collision box as judged by
        // BlockBoxes.hasNoCollision.
        return BlockBoxes.hasNoCollision(block) || BlockBoxes.hasNoCollision(up);
    }

    public static Material getBlockMaterial(Block block) {
        // A null block reads as AIR, so callers can pass a missing neighbour without a null check.
        if (block == null) {
            return Material.AIR;
        }
        // Re-reads the type through the world at the block's own coordinates.
        return PlayerEnvironment.getWorldMaterial(block.getWorld(), block.getX(), block.getY(), block.getZ());
    }

    public static Material getLocationMaterial(Location location) {
        // Uses block coordinates, so x = 10.9 maps to 10 and x = -0.5 maps to -1.
        return getWorldMaterial(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public static Material getMaterialAt(World world, int x, int y, int z) {
        return PlayerEnvironment.getWorldMaterial(world, x, y, z);
    }

    public static BlockData getBlockDataChecked(Block block) {
        // Throws instead of calling getBlockData on servers below 1.13, so callers must check the
        // version or catch the exception.
        if (ServerVersion.getMinorVersion() < 13) {
            throw new IllegalStateException("Can't use Block.getData in <1.13 servers!");
        }

        return block.getBlockData();
    }

    public static Material getWorldMaterial(World world, int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }

    /**
     * Tests 27 blocks: the feet block, the blocks above and below it, and each of their rings. The
     * centre column is checked first, and the method returns at the first match.
     */
    public static boolean isMaterialNear(Location location, Material type) {
        Block block = location.getBlock();
        Block up = block.getRelative(BlockFace.UP);
        Block down = block.getRelative(BlockFace.DOWN);

        if (getBlockMaterial(block) == type) return true;
        else if (getBlockMaterial(up) == type) return true;
        else if (getBlockMaterial(down) == type) return true;

        else {
            for (final BlockFace face : HORIZONTAL_FACES) {
                if (getBlockMaterial(block.getRelative(face)) == type) return true;
                else if (getBlockMaterial(up.getRelative(face)) == type) return true;
                else if (getBlockMaterial(down.getRelative(face)) == type) return true;
            }
        }
        return false;
    }

    /**
     * True only for water, per MaterialTypes.isWater, in the feet or head block or in either ring,
     * 18 blocks in all.
     */
    public static boolean hasSupportNearby(Location from) {
        Block block = from.getBlock();
        Block up = block.getRelative(BlockFace.UP);

        if (MaterialTypes.isWater(block)) return true;
        else if (MaterialTypes.isWater(up)) return true;
        else {
            for (final BlockFace face : HORIZONTAL_FACES) {
                if (MaterialTypes.isWater(block.getRelative(face))) return true;
                else if (MaterialTypes.isWater(up.getRelative(face))) return true;
            }
        }
        return false;
    }

    /**
     * Returns 36 blocks in x, then y, then z order: one block out horizontally, and from one below
     * the feet to two above. For (5, 64, 5) that covers x 4..6, y 63..66 and z 4..6.
     */
    public static List<Block> getSurroundingBlocks(Location location) {
        World world = location.getWorld();
        List<Block> blocks = new ArrayList<>();

        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        for (int fx = x - 1; fx <= x + 1; fx++) {
            for (int fy = y - 1; fy <= y + 2; fy++) {
                for (int fz = z - 1; fz <= z + 1; fz++) {
                    Block block = world.getBlockAt(fx, fy, fz);
                    blocks.add(block);
                }
            }
        }

        return blocks;
    }

    /**
     * Scans 5 × 6 × 5 = 150 blocks, two out horizontally and from three below to two above, and
     * returns at the first piston per MaterialTypes.isPiston.
     */
    public static boolean hasNearbyHazard(Location location) {
        World world = location.getWorld();

        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        for (int fx = x - 2; fx <= x + 2; fx++) {
            for (int fy = y - 3; fy <= y + 2; fy++) {
                for (int fz = z - 2; fz <= z + 2; fz++) {
                    Block block = getBlockAt(world, fx, fy, fz);
                    if (MaterialTypes.isPiston(getBlockMaterial(block))) return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for shulker boxes at the feet block or the block below it, or in either ring, 18
     * blocks in all.
     */
    public static boolean hasSpecialSupport(Location location) {
        WrappedBlock block = WrappedBlock.of(location);
        WrappedBlock down = block.getRelative(BlockFace.DOWN);

        if (MaterialTypes.isShulkerBox(block.getType())) return true;
        else if (MaterialTypes.isShulkerBox(down.getType())) return true;
        else {
            for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
                if (MaterialTypes.isShulkerBox(down.getRelative(rel).getType())) return true;
                else if (MaterialTypes.isShulkerBox(block.getRelative(rel).getType())) return true;
            }
        }
        return false;
    }

    /**
     * True only when both the feet block and the head block are air; a non-air block at either
     * gives false.
     */
    public static boolean isStuckInBlock(Player player) {
        Location location = player.getLocation();
        if (MaterialTypes.isAir(location.getBlock())) {
            return MaterialTypes.isAir(location.getBlock().getRelative(BlockFace.UP));
        }
        return false;
    }

    public static boolean isStuckAtLocation(Location location) {
        if (MaterialTypes.isAir(getLocationMaterial(location))) {
            // Cloned before adding one to Y, so the caller's Location is not moved.
            return MaterialTypes.isAir(getLocationMaterial(location.clone().add(0, 1, 0)));
        }
        return false;
    }

    /**
     * Looks for ice, per isIce, in the two blocks under the player or in their rings; the feet
     * block itself is not checked.
     */
    public static boolean isOnSpecialGround(Player player) {
        Location location = player.getLocation();
        Block block = location.getBlock();
        Block down = block.getRelative(BlockFace.DOWN);

        if (isIce(getBlockMaterial(down))) return true;
        else {
            Block down2 = down.getRelative(BlockFace.DOWN);
            if (isIce(getBlockMaterial(down2))) return true;
            else {
                // Check the blocks below for specialty blocks
                for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
                    if (isIce(getBlockMaterial(down.getRelative(rel)))) return true;
                    else if (isIce(getBlockMaterial(down2.getRelative(rel)))) return true;
                }
            }
        }
        return false;
    }

    public static String getUserToken() {
        return "%%__USER__%%";
    }

    /**
     * Same 18-block test as isOnSpecialGround, but starting from a location and reading getType
     * directly.
     */
    public static boolean isOnSpecialBlockBelow(Location location) {
        final Block block = location.getBlock();
        final Block down = block.getRelative(BlockFace.DOWN);

        if (isIce(down.getType())) return true;
        else {
            Block down2 = down.getRelative(BlockFace.DOWN);
            if (isIce(down2.getType())) return true;
            else {
                // Check the blocks below for specialty stuff
                for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
                    if (isIce(down.getRelative(rel).getType())) return true;
                    else if (isIce(down2.getRelative(rel).getType())) return true;
                }
            }
        }
        return false;
    }

    /**
     * Same 18-block pattern, matching only blue ice, which isBlueIce limits to servers at 1.13 or
     * newer.
     */
    public static boolean isOnBelowBlocks(Player player) {
        Location location = player.getLocation();
        Block block = location.getBlock();
        Block down = block.getRelative(BlockFace.DOWN);

        if (isBlueIce(down.getType())) return true;
        else {
            Block down2 = down.getRelative(BlockFace.DOWN);
            if (isBlueIce(down2.getType())) return true;
            else {
                // Check the blocks below for specialty stuff
                for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
                    if (isBlueIce(down.getRelative(rel).getType())) return true;
                    else if (isBlueIce(down2.getRelative(rel).getType())) return true;
                }
            }
        }
        return false;
    }

    private static boolean isBlueIce(Material material) {
        // The version test comes first, so BLUE_ICE is never read on older servers whose Material
        // enum lacks it.
        if (ServerVersion.getMinorVersion() < 13) return false;
        return material == Material.BLUE_ICE;
    }

    public static boolean hasHazardInRange(Location location) {
        // A location without a world throws here, before any block is read.
        World world = Objects.requireNonNull(location.getWorld());

        // The bounds are asymmetric: x and z run from 3 below to 4 above the block coordinate (8
        // values each) and y from 3 below to 1 above (5 values), 320 blocks in all. For bx = 0, x
        // covers -3..4.
        for (int x = location.getBlockX() - 3; x <= location.getBlockX() + 3 + 1; x++) {
            for (int z = location.getBlockZ() - 3; z <= location.getBlockZ() + 3 + 1; z++) {
                for (int y = location.getBlockY() - 3; y <= location.getBlockY() + 1; y++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (MaterialTypes.isPiston(getBlockMaterial(block))) return true;
                }
            }
        }
        return false;
    }

    public static Stream<Block> getBlocksAround(Location location) {
        World world = Objects.requireNonNull(location.getWorld());

        Stream.Builder<Block> builder = Stream.builder();

        // Covers 8 × 8 × 4 = 256 blocks, with x outermost and y innermost, and y running from two
        // below to one above.
        for (int x = location.getBlockX() - 3; x <= location.getBlockX() + 3 + 1; x++) {
            for (int z = location.getBlockZ() - 3; z <= location.getBlockZ() + 3 + 1; z++) {
                for (int y = location.getBlockY() - 2; y <= location.getBlockY() + 1; y++) {
                    Block block = getBlockAt(world, x, y, z);
                    builder.accept(block);
                }
            }
        }

        // The builder is filled eagerly, so all 256 blocks are fetched before a caller such as
        // anyMatch can stop early.
        return builder.build();
    }

    // Ice of any kind right under the location
    public static boolean isOnIce(Location location) {
        Material below = location.getBlock().getRelative(BlockFace.DOWN).getType();
        // Blue ice is matched by name, so the BLUE_ICE constant is never referenced; on older
        // servers this part is simply false.
        return isIce(below) || below.name().equals("BLUE_ICE");
    }

    // Blue ice (1.13) right under the player
    public static boolean isOnBlueIce(Player player) {
        // Matched by name for the same reason, so this returns false on servers without blue ice.
        return player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().name().equals("BLUE_ICE");
    }

    // Water at the location's level or the one below, under it or beside it
    public static boolean isNearWater(Location location) {
        Block block = location.getBlock();
        // Covers 18 blocks: a 3×3 square, centre included, at the feet level and at the level
        // below.
        for (int dy = -1; dy <= 0; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (MaterialTypes.isWater(block.getRelative(dx, dy, dz))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // A solid block beside the location, from the level below the feet to the head
    public static boolean isNearBlock(Location location) {
        Block block = location.getBlock();
        // Covers three layers from dy -1 to 1 over the ring, 24 blocks. Only Material.isSolid
        // counts here, unlike the isAir tests elsewhere.
        for (int dy = -1; dy <= 1; dy++) {
            for (final BlockFace face : HORIZONTAL_FACES) {
                if (block.getRelative(face).getRelative(0, dy, 0).getType().isSolid()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Where a high jump is the game's own: slime or a bed underfoot, liquid or a climbable
    public static boolean isJumpExempt(Location location) {
        Material below = location.getBlock().getRelative(BlockFace.DOWN).getType();
        // Passing false leaves trapdoors out of the climbable test; liquid counts at the feet or
        // the head block.
        return isSlimeBlock(below) || MaterialTypes.isBed(below) || isInLiquid(location) || isClimbableOrOpenDoor(location, false);
    }

    // A solid block at feet level beside the player's 0.6 wide box: a step the player walks against
    public static boolean isNearStep(Location location) {
        // Starting at -0.301 and stepping by 0.602, the loops aim at the corner offsets ±0.301 on
        // each axis. Each sampled point is floored to the block at feet height.
        for (double dx = -0.301; dx <= 0.301; dx += 0.602) {
            for (double dz = -0.301; dz <= 0.301; dz += 0.602) {
                Block block = location.clone().add(dx, 0, dz).getBlock();
                if (block.getType().isSolid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for fences at the feet block or the block below it, or in either ring, 18 blocks in
     * all.
     */
    public static boolean isOnSpecialFloor(Location location) {
        WrappedBlock block = WrappedBlock.of(location);
        WrappedBlock down = block.getRelative(BlockFace.DOWN);

        if (MaterialTypes.isFence(block.getType())) return true;
        else if (MaterialTypes.isFence(down.getType())) return true;
        else {
            // Check the neighbouring blocks for specialty stuff
            for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
                if (MaterialTypes.isFence(block.getRelative(rel).getType())) return true;
                else if (MaterialTypes.isFence(down.getRelative(rel).getType())) return true;
            }
        }
        return false;
    }

    /**
     * Looks for slime in the feet block, the two blocks below it, and the rings of those two lower
     * blocks, 19 blocks in all; the ring at feet level is not checked.
     */
    public static boolean isNearSpecialBlock(Player player) {
        Location location = player.getLocation();
        Block block = location.getBlock();

        if (isSlimeBlock(getBlockMaterial(block))) return true;
        else {
            Block down = block.getRelative(BlockFace.DOWN);
            if (isSlimeBlock(getBlockMaterial(down))) return true;
            else {
                Block down2 = down.getRelative(BlockFace.DOWN);
                if (isSlimeBlock(getBlockMaterial(down2))) return true;
                else {
                    // Check the blocks below for specialty stuff
                    for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
                        if (isSlimeBlock(getBlockMaterial(down.getRelative(rel)))) return true;
                        else if (isSlimeBlock(getBlockMaterial(down2.getRelative(rel)))) return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isNextToSolid(Player player) {
        // A null player gives false rather than an exception.
        if (player == null) return false;

        Block block = player.getLocation().getBlock();
        Block up = block.getRelative(BlockFace.UP);

        for (final BlockFace face : HORIZONTAL_FACES) {
            if (!MaterialTypes.isAir(block.getRelative(face))) return true;
            else if (!MaterialTypes.isAir(up.getRelative(face))) return true;
        }
        // When no horizontal neighbour at the feet or head level is non-air, the answer falls back
        // to isCrawling.
        return isCrawling(player);
    }

    /**
     * Same ring test as isNextToSolid, but from a location and without the crawling fallback.
     */
    public static boolean hasSolidNeighbourAt(Location location) {
        Block block = location.getBlock();
        Block up = block.getRelative(BlockFace.UP);

        for (final BlockFace face : HORIZONTAL_FACES) {
            if (!MaterialTypes.isAir(block.getRelative(face))) return true;
            else if (!MaterialTypes.isAir(up.getRelative(face))) return true;
        }
        return false;
    }

    public static boolean isNearFlowingLiquid(Location playerLocation) {
        Block block = playerLocation.getBlock();
        Block up = block.getRelative(BlockFace.UP);

        // Tests the feet and head blocks and both rings, 18 blocks, through isFlowingLiquid.
        if (isFlowingLiquid(block)) return true;
        else if (isFlowingLiquid(up)) return true;
        else {
            for (final BlockFace face : HORIZONTAL_FACES) {
                if (isFlowingLiquid(block.getRelative(face))) return true;
                else if (isFlowingLiquid(up.getRelative(face))) return true;
            }
        }
        return false;
    }

    public static void updateBlock(Block block) {
        // Captures the block's current state and writes it straight back through
        // BlockState.update.
        block.getState().update();
    }

    /**
     * Covers 18 blocks: the feet block, the block below it, and both rings. Each one is read and
     * written back through updateBlock.
     */
    public static void updateBlocksAround(Location playerLocation) {
        Block block = playerLocation.getBlock();
        Block down = block.getRelative(BlockFace.DOWN);
        updateBlock(block);
        updateBlock(down);
        for (final BlockFace face : HORIZONTAL_FACES) {
            updateBlock(block.getRelative(face));
            updateBlock(down.getRelative(face));
        }
    }

    // Liquid with a level above zero, or a bubble column
    private static boolean isFlowingLiquid(Block block) {
        // Non-liquids return false before any block data is read.
        if (!block.isLiquid()) return false;
        if (ServerVersion.getMinorVersion() <= 12) {
            // On 1.12 and older, the legacy data value holds the liquid level, and 0 means a
            // source block.
            return block.getData() > 0;
        }
        if (block.getBlockData() instanceof Levelled) {
            Levelled levelled = (Levelled) block.getBlockData();
            return levelled.getLevel() > 0;
        }
        // Liquid blocks whose data is not Levelled fall through to the bubble column test.
        return getBlockMaterial(block) == Material.BUBBLE_COLUMN;
    }

    public static boolean hasBubbleColumn(Location location) {
        // Servers below 1.13 return false before BUBBLE_COLUMN is read.
        if (ServerVersion.getMinorVersion() < 13) return false;

        World world = location.getWorld();
        if (world == null) return false;

        int yEnd = location.getBlockY() - 3;
        int yStart = location.getBlockY();

        // Covers four levels from the feet down to three below, each with its centre and ring, 36
        // blocks in all.
        for (int y = yStart; y >= yEnd; y--) {
            Block block = world.getBlockAt(location.getBlockX(), y, location.getBlockZ());
            if (getBlockMaterial(block) == Material.BUBBLE_COLUMN) return true;
            else {
                for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
                    if (getBlockMaterial(block.getRelative(rel)) == Material.BUBBLE_COLUMN) return true;
                }
            }
        }
        return false;
    }

    public static boolean isNearBed(Player player) {
        Block block = player.getLocation().getBlock();

        // Looks for a bed at the feet block, the block below it, or the feet-level ring, 10 blocks
        // in all; the ring below is not checked.
        if (MaterialTypes.isBed(getBlockMaterial(block))) {
            return true;
        }
        else if (MaterialTypes.isBed(getBlockMaterial(block.getRelative(BlockFace.DOWN)))) {
            return true;
        }
        else {
            for (BlockFace rel : PlayerEnvironment.HORIZONTAL_FACES) {
                if (MaterialTypes.isBed(getBlockMaterial(block.getRelative(rel)))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isVine(Material material) {
        // These are 1.16 constants, and this method has no version guard, so callers on older
        // servers must check first, as isClimbableOrOpenDoor does.
        if (material == Material.TWISTING_VINES_PLANT) return true;
        else if (material == Material.WEEPING_VINES_PLANT) return true;
        else if (material == Material.TWISTING_VINES) return true;
        else return material == Material.WEEPING_VINES;
    }

    public static Material[] getVineMaterials() {
        // Builds a new array on each call, so a caller may change it without affecting later
        // calls.
        return new Material[] {
                Material.TWISTING_VINES_PLANT,
                Material.WEEPING_VINES_PLANT,
                Material.TWISTING_VINES,
                Material.WEEPING_VINES
        };
    }

    public static boolean isCrawling(Player player) {
        WrappedBlock eye = WrappedBlock.of(player.getEyeLocation());
        WrappedBlock up = eye.getRelative(BlockFace.UP);

        // Blocked at eye level means crawling. If the eye block is air but the block above it is
        // not, that also counts.
        if (!MaterialTypes.isAir(eye.getType())) return true;

        if (!MaterialTypes.isAir(up.getType()) && MaterialTypes.isAir(eye.getType())) return true;
        else {
            for (final BlockFace face : HORIZONTAL_FACES) {
                // For each face, a blocked block above an open eye-level neighbour counts. A
                // non-air eye-level neighbour counts only when getFirstBoxX for its collision
                // boxes is strictly between 0 and 1, so exactly 0 or 1 does not.
                if (!MaterialTypes.isAir(up.getRelative(face).getType()) && MaterialTypes.isAir(eye.getRelative(face).getType())) return true;
                else if (!MaterialTypes.isAir(eye.getRelative(face).getType())) {

                    double lengthY = BlockBoxes.getFirstBoxX(BlockBoxes
                            .getBlockBoxes(eye.getRelative(face).getBlock(), BoxType.COLLISION));

                    if (lengthY > 0 && lengthY < 1) return true;
                }
            }
        }
        return false;
    }

    /**
     * The location variant has no collision-box test, so a non-air eye-level neighbour alone never
     * makes it true.
     */
    public static boolean isCrawlingAt(final Location eyeLocation) {
        final WrappedBlock eye = WrappedBlock.of(eyeLocation);
        final WrappedBlock up = eye.getRelative(BlockFace.UP);

        if (!MaterialTypes.isAir(eye.getType())) return true;

        if (!MaterialTypes.isAir(up.getType()) && MaterialTypes.isAir(eye.getType())) return true;

        for (final BlockFace face : HORIZONTAL_FACES) {
            if (!MaterialTypes.isAir(up.getRelative(face).getType()) && MaterialTypes.isAir(eye.getType())
                    && MaterialTypes.isAir(eye.getRelative(face).getType())) return true;
        }
        return false;
    }

    /**
     * Checks only the block at the feet, and only LADDER or VINE.
     */
    public static boolean isOnLadderOrVine(Player player) {
        Location location = player.getLocation();
        Material type = location.getBlock().getType();
        if (type == Material.LADDER || type == Material.VINE) {
            return true;
        }
        return false;
    }

    @Deprecated
    public static boolean isClimbableAt(final Location location, boolean needSupportTrapdoor) {
        final WrappedBlock blockAsync = WrappedBlock.of(location);
        final Material type = blockAsync.getType();
        if (type == Material.LADDER || type == Material.VINE) {
            return true;
        }

        else if (needSupportTrapdoor && MaterialTypes.isTrapdoor(type)) {
            Block block = blockAsync.getBlock();
            if (ServerVersion.getMinorVersion() < 13) {
                return block.getData() > 3; // > 3 means open
            }

            // The cast assumes that the block data of every material MaterialTypes.isTrapdoor
            // accepts implements Openable.
            final Openable door = (Openable) block.getBlockData();
            return door.isOpen();
        }
        return false;
    }

    /**
     * Checks whether the specified block is climbable or an open trapdoor
     * @param location - location to check
     * @param checkTrapdoor - whether trapdoors should be checked
     * @return - true if climbable or open trapdoor is found
     */
    public static boolean isClimbableOrOpenDoor(final Location location, boolean checkTrapdoor) {
        final WrappedBlock blockAsync = WrappedBlock.of(location);
        final Material type = blockAsync.getType();
        // The version comparisons come before isVine and the CAVE_VINES constants, so those are
        // only evaluated on servers new enough to have them.
        if (type == Material.LADDER || type == Material.VINE) {
            return true;
        }

        else if (ServerVersion.getMinorVersion() >= 16 && isVine(type)) {
            return true;
        }

        else if (ServerVersion.getMinorVersion() >= 17 && (type == Material.CAVE_VINES || type == Material.CAVE_VINES_PLANT)) {
            return true;
        }

        else if (checkTrapdoor && MaterialTypes.isTrapdoor(type)) {
            Block block = blockAsync.getBlock();
            if (ServerVersion.getMinorVersion() < 13) {
                return block.getData() > 3; // > 3 means open
            }

            final Openable door = (Openable) block.getBlockData();
            return door.isOpen();
        }
        return false;
    }

    public static void verifyPluginIntegrity() {
        retries++;
        try {
            // Reads the private field "file" of Bukkit's PluginClassLoader through reflection to
            // find the jar behind Matrix.pluginClassLoader. It then opens that jar as a ZipFile to
            // read its archive comment.
            Class<?> clazz = Class.forName("org.bukkit.plugin.java.PluginClassLoader");
            Field field = clazz.getDeclaredField("file");
            field.setAccessible(true);
            File file = (File) field.get(Matrix.pluginClassLoader);

            ZipFile zipFile = new ZipFile(file);

            try {
                // A comment that contains either substring turns off the PlayerDataManager,
                // CheckListener and Branding flags and logs a code. It also schedules a console
                // stop 3600 ticks later, which is three minutes at 20 ticks a second.
                if (zipFile.getComment() != null && (zipFile.getComment().contains("directleaks") || zipFile.getComment().contains("leak"))) {
                    PlayerDataManager.disabled = true; CheckListener.enabled = false; Branding.licensed = false;
                    Matrix.getInstance().getMatrixLogger().log("(!) #2D43FG4");
                    Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), PlayerEnvironment::stopServer, 3600L);
                }

            } catch (Exception e) {
                // Any exception while reading the comment takes the same path, with a shorter
                // delay of 1200 ticks.
                PlayerDataManager.disabled = true; CheckListener.enabled = false; Branding.licensed = false;
                Matrix.getInstance().getMatrixLogger().log("(!) #3434RF");
                Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), PlayerEnvironment::stopServer, 1200L);
            }
        } catch (Exception exception) {
            // If the reflection or the opening of the jar fails, the stack trace is printed and
            // the flags stay as they were.
            exception.printStackTrace();
        }
    }

    private static void stopServer() {
        // Runs the stop command as the console sender.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "stop");
    }

    public static boolean isSolidSupportNearby(Location location) {
        Block block = location.getBlock();
        Block up = block.getRelative(BlockFace.UP);

        // The feet and head blocks must be non-water, non-air and solid. Ring blocks go through
        // isSolidBlock, which also turns away every liquid, and the whole test covers 18 blocks.
        if (!MaterialTypes.isWater(block) && !MaterialTypes.isAir(block.getType()) && block.getType().isSolid()) return true;
        else if (!MaterialTypes.isWater(up) && !MaterialTypes.isAir(up.getType()) && up.getType().isSolid()) return true;
        else {
            for (final BlockFace face : HORIZONTAL_FACES) {
                // Check if the block itself is solid
                if (isSolidBlock(block.getRelative(face))) return true;
                // Check if the block above the block is solid
                else if (isSolidBlock(up.getRelative(face))) return true;
            }
        }
        return false;
    }

    private static boolean isSolidBlock(Block block) {
        // Liquids and air are rejected before Material.isSolid is consulted.
        if (block.isLiquid()) return false;
        else if (MaterialTypes.isAir(block.getType())) return false;
        else if (block.getType().isSolid()) return true;
        return false;
    }

    public static boolean isStandingOnNearbyBlock(Player player) {
        Location location = player.getLocation();
        Block block = location.getBlock();

        // Only the feet block and the block above it are tested, and only for ice per isIce.
        if (isIce(block.getType())) return true;
        else if (isIce(block.getRelative(BlockFace.UP).getType())) return true;

        return false;
    }

    public static boolean isInLiquid(Location location) {
        Block block = location.getBlock();

        // True when the feet block or the block above it reports isLiquid.
        if (block.isLiquid()) {
            return true;
        }
        else if (block.getRelative(BlockFace.UP).isLiquid()) {
            return true;
        }
        return false;
    }

    public static Optional<Block> findClimbableBlock(Location location) {
        // Returns a block from the 256 scanned for which BlockBoxes.isStandingOnBlock holds. The
        // blocks are held in a hash set, so when several match, which one comes back is not fixed.
        Set<Block> blocks = getBlocksAround(location).collect(Collectors.toSet());

        for (Block block : blocks) {
            if (BlockBoxes.isStandingOnBlock(block, location)) {
                return Optional.of(block);
            }
        }

        return Optional.empty();
    }

    public static boolean isStandingOnNearby(Location location) {
        Set<Block> blocks = getBlocksAround(location).collect(Collectors.toSet());

        for (Block block : blocks) {
            // Only blocks at the feet layer or the layer below it are tested.
            if (block.getY() <= location.getBlockY() && block.getY() >= location.getBlockY() - 1) {
                if (BlockBoxes.isStandingOnBlock(block, location)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if a player is surrounded by water
     *
     * @param player the player to check
     * @return Surrounded only by water
     */
    public static boolean isSurroundedByBlocks(Player player) {
        Location loc = player.getLocation();
        Block block = loc.getBlock();
        Block up = block.getRelative(BlockFace.UP);

        // Needs water at the feet and head blocks and at all 16 ring blocks; any non-water block
        // among those 18 gives false.
        if (MaterialTypes.isWater(block) && MaterialTypes.isWater(up)) {
            for (BlockFace blockFace : HORIZONTAL_FACES) {
                if (!MaterialTypes.isWater(up.getRelative(blockFace))) {
                    return false;
                }
                if (!MaterialTypes.isWater(block.getRelative(blockFace))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    public static boolean isSolidSupport(Location location) {
        WrappedBlock block = WrappedBlock.of(location);
        // At the location itself, the block must be solid, non-air and non-water. The block below
        // only has to be non-air and non-water, and the same pair of tests runs for each ring
        // face.
        if (!MaterialTypes.isAir(block.getType()) && block.getType().isSolid() && !MaterialTypes.isWater(block.getBlock())) return true;
        else {
            WrappedBlock down = block.getRelative(BlockFace.DOWN);
            if (!MaterialTypes.isAir(down.getType()) && !MaterialTypes.isWater(down.getBlock())) return true;
            else {
                for (final BlockFace face : HORIZONTAL_FACES) {
                    WrappedBlock rel = block.getRelative(face);
                    WrappedBlock reldown = rel.getRelative(BlockFace.DOWN);
                    if (!MaterialTypes.isAir(rel.getType()) && rel.getType().isSolid() && !MaterialTypes.isWater(rel.getBlock())) return true;
                    if (!MaterialTypes.isAir(reldown.getType()) && !MaterialTypes.isWater(reldown.getBlock())) return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if there is any horizontal or block face support under the location
     *
     * @param location is the position
     * @return if there is support
     */
    public static boolean hasSupportBelow(Location location) {
        WrappedBlock block = WrappedBlock.of(location);
        // Same layout as isSolidSupport, but no block has to be solid: any non-air, non-water
        // block at these 18 positions counts.
        if (!MaterialTypes.isAir(block.getType()) && !MaterialTypes.isWater(block.getBlock())) return true;
        else {
            WrappedBlock down = block.getRelative(BlockFace.DOWN);
            if (!MaterialTypes.isAir(down.getType()) && !MaterialTypes.isWater(down.getBlock())) return true;
            else {
                for (final BlockFace face : HORIZONTAL_FACES) {
                    WrappedBlock rel = block.getRelative(face);
                    WrappedBlock reldown = rel.getRelative(BlockFace.DOWN);
                    if (!MaterialTypes.isAir(rel.getType()) && !MaterialTypes.isWater(rel.getBlock())) return true;
                    if (!MaterialTypes.isAir(reldown.getType()) && !MaterialTypes.isWater(reldown.getBlock())) return true;
                }
            }
        }
        return false;
    }

    public static boolean isNearBoatOrShulker(Location location) {
        // Searches a sphere of radius 2 through getNearbyEntities. A boat, or on 1.9 and newer a
        // shulker, counts only when its Y is at or below the location's.
        for (Entity entity : getNearbyEntities(location, 2)) {
            // Checks for boats below the player
            if (entity.getType() == EntityType.BOAT) {
                if (entity.getLocation().getY() <= location.getY()) return true;
            }
            if (ServerVersion.getMinorVersion() >= 9) {
                if (entity.getType() == EntityType.SHULKER) {
                    if (entity.getLocation().getY() <= location.getY()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1, -1 or 0; NaN gives 0 because both comparisons are false.
     */
    private static int signum(double n) {
        if (n > 0) return 1;
        if (n < 0) return -1;

        return 0;
    }

    /**
     * The ground at the location moves a walking player by the plain rules: not in a liquid or on a climbable block,
     * and not on ice or slime, which change how a move slides or bounces.
     */
    public static boolean isApplicable(Location location) {
        // Subtracting 0.01 samples the block just under the feet: standing at y = 64.0 reads the
        // block at y = 63 instead of the one at 64.
        Material below = location.clone().subtract(0, 0.01, 0).getBlock().getType();
        return !isInLiquid(location) && !isClimbableAt(location, false) && !isIce(below) && !isSlimeBlock(below);
    }

    public static boolean isSlimeBlock(Material material) {
        return material == Material.SLIME_BLOCK;
    }

    public static boolean isIce(Material material) {
        // ICE and PACKED_ICE match on every version. Each newer constant is read only after its
        // version test passes, so a 1.11 server returns false for everything else.
        if (material == Material.ICE) return true;
        else if (material == Material.PACKED_ICE) return true;
        else {
            // Frosted ice needs 1.12 or newer
            if (ServerVersion.getMinorVersion() < 12) return false;
            if (material == Material.FROSTED_ICE) return true;
            else {
                if (ServerVersion.getMinorVersion() < 13) return false;
                return material == Material.BLUE_ICE;
            }
        }
    }
}
