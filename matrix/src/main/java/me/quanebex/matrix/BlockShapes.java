/*
 * Builds axis-aligned collision or interaction boxes for blocks and entities, as BoundingBox2
 * arrays in world coordinates. Air gives an empty array. A short list of common solid materials,
 * and shulker boxes on servers above 1.8, give one unit cube. Other blocks take their shape from
 * the NMS visitor of the Matrix instance. getBoxesForData adds per-client overrides, when feature
 * flags are on, for blocks whose shape differs between a 1.8 client and newer ones. The other
 * helpers reduce box arrays to a height, an origin, a full-cube test or a surface test.
 */
package me.quanebex.matrix;

import java.util.stream.Stream;

import me.quanebex.matrix.compatibility.CompatibleWith;
import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

@CompatibleWith
public class BlockShapes {
    /**
     * Shared zero-length result for air, so callers can loop over it without a null check; an
     * empty array has no slots to change, so sharing it is harmless.
     */
    private static final BoundingBox2[] emptyBoxes = new BoundingBox2[0];
    /**
     * Materials that become a single unit cube with no NMS lookup; the grass and end stone names
     * are resolved by server version.
     */
    private static final Material[] fullBlocks = {Material.STONE, Material.SAND, Material.COBBLESTONE, BlockTypes.valueForVersion("GRASS", "GRASS_BLOCK"), Material.NETHERRACK, BlockTypes.valueForVersion("ENDER_STONE", "END_STONE"), Material.OBSIDIAN, Material.BEDROCK};
    /**
     * Resolved once at class load by the server's minor version, since these enum names changed at
     * 1.13 and 1.17. grassPath stays null on 1.8 and below, so every comparison against it needs a
     * version check first.
     */
    private static final Material farmland=(ServerVersion.getMinorVersion() < 13 ? Material.valueOf("SOIL") : Material.FARMLAND);
    private static final Material grassPath=(ServerVersion.getMinorVersion()<=8?null:(ServerVersion.getMinorVersion()<17? Material.valueOf("GRASS_PATH"):Material.DIRT_PATH));
    private static final Material lilyPad=(ServerVersion.getMinorVersion()<13?Material.valueOf("WATER_LILY"):Material.LILY_PAD);

    public static BoundingBox2 getHitbox(LivingEntity entity) {
        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        return visitor.getEntityHitbox(entity);
    }


    public static BoundingBox2 getBlockBox(Block block) {
        // Unit cube from the block's integer corner to that corner plus one; block (10, 64, -3)
        // gives (10, 64, -3) to (11, 65, -2). Each call builds a new instance, so callers may
        // change it, as getBoxesForData does.
        return new BoundingBox2(block.getX(), block.getY(), block.getZ(), block.getX() + 1, block.getY() + 1, block.getZ() + 1);
    }

    /**
     * Identity scan of fullBlocks; enum constants make == enough, and null never matches.
     */
    static boolean isFullBlock(Material material) {
        if (material == null)
            return false;

        for (Material cache : fullBlocks) {
            if (cache == material)
                return true;
        }
        return false;
    }

    public static BoundingBox2[] getBoxes(Block block, BoxType boxType) {
        Material type = PlayerEnvironment.getBlockMaterial(block);

        if (block == null || BlockTypes.isAir(type))
            return emptyBoxes;


        if (isFullBlock(type))
            return new BoundingBox2[]{getBlockBox(block)};

        // Here shulker boxes are always a full cube, while getBoxesForData does this only off the
        // server thread.
        if (ServerVersion.getMinorVersion() > 8 && BlockTypes.isShulkerBox(type))
            return new BoundingBox2[]{getBlockBox(block)};


        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        BoundingBox2[] box = visitor.getBlockShape(block, boxType);

        // A null shape is only logged and then returned; hasNoCollision and isOnSurface treat it
        // as no collision.
        if (box == null) {
            System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + VersionDetector.getNmsVersion());

        }

        return box;
    }

    public static BoundingBox2[] getBoxesForData(Block block, BoxType boxType, PlayerData data) {
        Material type = PlayerEnvironment.getBlockMaterial(block);


        if (block == null || BlockTypes.isAir(type))
            return emptyBoxes;


        if (isFullBlock(type))
            return new BoundingBox2[]{getBlockBox(block)};

        // Each override below returns early when its conditions hold; a block that matches none
        // falls through to the NMS shape, as in getBoxes.
        if(FeatureFlags.isEnabled() && boxType == BoxType.COLLISION) {
            if (type == farmland) {
                if(data.protocolVersion > ProtocolVersion.V1_8_X.getProtocolId()) {
                    BoundingBox2 fixedBox = getBlockBox(block);
                    // Newer clients collide with farmland 15/16 of a block high, so a block at y =
                    // 64 gets a top of 64.9375; 1.8 clients get the full cube.
                    fixedBox.setMaxY(fixedBox.getMinY() + (7.5d / 8d));

                    return new BoundingBox2[]{fixedBox};
                } else {
                    return new BoundingBox2[]{getBlockBox(block) };
                }
            }
        }

        // The minor-version test comes first because grassPath is null on 1.8 servers; 1.8 clients
        // collide with grass path as a full cube.
        if(ServerVersion.getMinorVersion() > 8 && FeatureFlags.isEnabled() && boxType == BoxType.COLLISION && type == grassPath) {
            if(data.getClientVersion() == ProtocolVersion.V1_8_X) {
                return new BoundingBox2[] {getBlockBox(block)};
            }
        }

        if(ServerVersion.getMinorVersion() >= 14 && (type == Material.BAMBOO)) {
            if(boxType == BoxType.COLLISION) {
                // Bamboo's collision shape is its interaction shape, fetched through getBoxes so
                // none of the overrides here apply again.
                return getBoxes(block, BoxType.INTERACT);
            }
        }

        if(FeatureFlags.isEnabled() && type == lilyPad) {
            int blockX = block.getX();
            int blockY = block.getY();
            int blockZ =  block.getZ();
            if(data.protocolVersion > ProtocolVersion.V1_8_X.getProtocolId()) {
                // Newer clients: inset 1/16 on each horizontal side and 0.09375 high. 1.8 clients:
                // the full footprint, 1/64 of a block high.
                return new BoundingBox2[] { new BoundingBox2(blockX + 0.0625D, blockY, blockZ + 0.0625D, blockX + 1.0D - 0.0625D, blockY + 0.09375D, blockZ + 1.0D - 0.0625D)};
            } else {
                return new BoundingBox2[] { new BoundingBox2(blockX, blockY, blockZ, blockX + 1.0D, blockY + 0.015625F, blockZ + 1.0D) };

            }
        }

        // Shulker boxes become a plain cube here only off the server thread.
        if(ServerVersion.getMinorVersion() > 8 && ThreadUtil.isAsync() && BlockTypes.isShulkerBox(type)) {
            return new BoundingBox2[] {getBlockBox(block)};
        }

        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        BoundingBox2[] box = visitor.getBlockShape(block, boxType);

        if (box == null) {
            System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + VersionDetector.getNmsVersion());

        }

        return box;
    }

    public static boolean hasNoCollision(Block block) {
        if (BlockTypes.isAir(block.getType()))
            return true;

        // A null result and an empty array both count as no collision.
        BoundingBox2[] boxes = getBoxes(block, BoxType.COLLISION);
        return boxes == null || boxes.length == 0;
    }

    public static boolean isFullCube(BoundingBox2[] boxes) {
        // True only for exactly one box measuring exactly 1.0 on every axis, so an empty array, or
        // a box 0.9375 high, fails.
        if (boxes.length != 1)
            return false;
        if (boxes[0].getSize(BoundingBox2.Axis.X) != 1.0D)
            return false;
        if (boxes[0].getSize(BoundingBox2.Axis.Y) != 1.0D)
            return false;
        if (boxes[0].getSize(BoundingBox2.Axis.Z) != 1.0D)
            return false;
        return true;
    }

    public static BoundingBox2 getBoundingBox(Block block) {
        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        BoundingBox2 box = visitor.getBlockBoundingBox(block);

        if(box == null) {
            System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + VersionDetector.getNmsVersion());
        }

        return box;
    }

    public static boolean isOnSurface(Block block, Location location) {
        BoundingBox2[] boxes = getBoxes(block, BoxType.COLLISION);
        if (boxes == null || boxes.length == 0)
            return false;

        if (location.getY() >= getMinY(boxes)) {
            Block up = PlayerEnvironment.getBlockAt(block.getWorld(), block.getX(), block.getY() + 1, block.getZ());

            BoundingBox2[] upBoxs = getBoxes(up, BoxType.COLLISION);

            // hasNoCollision is tested first, so if the block above has a null shape the
            // short-circuit stops upBoxs.length from being read. Otherwise only the first box
            // above is checked for being narrower than a block on X or Z.
            if(hasNoCollision(up) || (upBoxs.length >= 1 && (upBoxs[0].getSize(BoundingBox2.Axis.X) < 1 || upBoxs[0].getSize(BoundingBox2.Axis.Z) < 1)))
                return true;

        } else {
            return false;
        }

        return false;
    }

    public static double getMaxY(BoundingBox2[] boxes) {
        // An empty array gives 0.
        return Stream.of(boxes).mapToDouble(BoundingBox2::getMaxY).max().orElse(0D);
    }

    public static double getMinY(BoundingBox2[] boxes) {
        return Stream.of(boxes).mapToDouble(BoundingBox2::getMaxY).min().orElse(0D);
    }

    public static double getOriginX(BoundingBox2[] boxes) {
        // Uses the minimum X of the first box only, or 0 for an empty array.
        if(boxes.length == 0)
            return 0;

        return boxes[0].getMinX();
    }
}
