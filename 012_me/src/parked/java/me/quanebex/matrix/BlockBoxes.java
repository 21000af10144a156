/*
 * Builds axis-aligned boxes for blocks and living entities. getBoxes and getBoxesWithData first
 * try cheap cases in order: air gives an empty array, listed full blocks give a unit cube, and
 * some special blocks get hand-built shapes. Everything else is asked of the NMS visitor held by
 * the Matrix instance. getBoxesWithData also picks farmland, dirt path and lily pad shapes by the
 * player's client protocol when the server is multi-version. isPassable and isStandingOn both read
 * collision boxes through getBoxes.
 */
package me.quanebex.matrix;

import java.util.stream.Stream;

import me.quanebex.matrix.compatibility.Compatible;
import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

@Compatible
public class BlockBoxes {
    
    /**
     * One shared zero-length result for air, so no array is allocated on each lookup.
     */
    private static final AxisAlignedBox[] EMPTY_BOXES = new AxisAlignedBox[0];

    public static AxisAlignedBox getEntityBox(LivingEntity entity) {
        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        return visitor.getEntityHitbox(entity);
    }

    /**
     * Unit cube from the block's integer corner to one more on each axis, e.g. a block at (3, 64,
     * -2) spans (3, 64, -2) to (4, 65, -1).
     */
    public static AxisAlignedBox getBlockBox(Block block) {
        return new AxisAlignedBox(
            block.getX(), block.getY(), block.getZ(),
            block.getX() + 1, block.getY() + 1, block.getZ() + 1
        );
    }



    /**
     * 放到缓存，加快速度
     */
    private static final Material[] FULL_BLOCKS = {
        Material.STONE, Material.SAND, Material.COBBLESTONE, MaterialUtils.getMaterial("GRASS","GRASS_BLOCK"),
        Material.NETHERRACK,MaterialUtils.getMaterial("ENDER_STONE","END_STONE"), Material.OBSIDIAN, Material.BEDROCK
    };

    /**
     * Linear scan of the eight FULL_BLOCKS entries by identity; a null material gives false.
     */
    static boolean isFullBlock(Material material) {
        if(material==null)return false;
        for (Material block : FULL_BLOCKS) if (block == material) return true;
        return false;
    }

    /**
     * Version-dependent constants are resolved once at class load. Legacy names are looked up with
     * valueOf, and DIRT_PATH is null on version 8 and below, which is why its check below also
     * tests version > 8.
     */
    private static final Material FARMLAND = ServerVersion.getVersion()>=13 ? Material.FARMLAND : Material.valueOf("SOIL");
    private static final Material DIRT_PATH = ServerVersion.getVersion()>8 && ServerVersion.getVersion()<17 ? Material.valueOf("GRASS_PATH") :
            ServerVersion.getVersion()<=8?null:Material.DIRT_PATH;
    private static final Material LILY_PAD = ServerVersion.getVersion()>=13 ? Material.LILY_PAD : Material.valueOf("WATER_LILY");


    /**
     * 获取方块碰撞箱
     */
    public static AxisAlignedBox[] getBoxes(Block block, ActionType type) {
        // Cheap cases run before the NMS call, in this order: air, full block, shulker box.
        Material blockType = BlockUtil.getType(block);
        if (block == null || MaterialUtils.isAir(blockType)) return EMPTY_BOXES;
        if (isFullBlock(blockType)) return new AxisAlignedBox[] {getBlockBox(block)};
        //Shulker boxes are treated as full blocks.
        if(ServerVersion.getVersion()>8&&MaterialUtils.isShulkerBox(blockType)){return new AxisAlignedBox[]{getBlockBox(block)};}


        // The visitor's result is logged when null but still returned, so callers must handle a
        // null array.
        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        AxisAlignedBox[] box = visitor.getBlockShape(block, type);

        if (box==null){System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + ClassNames.getNmsVersion());}

        return box;
    }

    public static AxisAlignedBox[] getBoxesWithData(Block block, ActionType type, PlayerData playerData) {
        Material blockType = BlockUtil.getType(block);
        if (block == null || MaterialUtils.isAir(blockType)) return EMPTY_BOXES;
        if (isFullBlock(blockType)) return new AxisAlignedBox[] {getBlockBox(block)};

        // Multi-version farmland collision: clients at or below the 1.8 protocol get a full cube.
        // Newer clients get a top at 15/16 of the block, e.g. a block at y=70 ends at 70.9375.
        if(ServerFeatures.isMultiVersion() && type == ActionType.COLLISION && blockType == FARMLAND){
            if(playerData.protocolVersion <= PremiumLevel.V1_8_X.getProtocolVersion())
                return new AxisAlignedBox[]{getBlockBox(block)};
            else {
                AxisAlignedBox fixedBox = getBlockBox(block);
                fixedBox.setMaxY(fixedBox.getMinY() + 0.9375D);
                return new AxisAlignedBox[]{fixedBox};
            }
        }

        // A dirt path is a full cube only for 1.8 clients; every other client falls through to the
        // visitor shape.
        if(ServerVersion.getVersion()>8 && ServerFeatures.isMultiVersion() && type == ActionType.COLLISION && blockType == DIRT_PATH){
            if(playerData.getClientVersion() == PremiumLevel.V1_8_X )
                return new AxisAlignedBox[]{getBlockBox(block)};
        }

        //Bamboo collision uses its interaction shape.
        if(ServerVersion.getVersion()>=14 && blockType == Material.BAMBOO && type == ActionType.COLLISION){
            // Going through getBoxes skips all the per-client branches of this method.
            return getBoxes(block, ActionType.INTERACT);
        }

        if (ServerFeatures.isMultiVersion()&&blockType == LILY_PAD) {
            int x = block.getX(),y = block.getY(),z = block.getZ();
            // Newer clients get a pad inset 1/16 on x and z that is 0.09375 high.
            if(playerData.protocolVersion>PremiumLevel.V1_8_X.getProtocolVersion())
                return new AxisAlignedBox[] {new AxisAlignedBox(
                        x + 0.0625d, y, z + 0.0625d,
                        x + 0.9375d, y + 0.09375f, z + 0.9375d
                )};
            else {
                // 1.8 clients get the full footprint but only 1/64 (0.015625) high.
                return new AxisAlignedBox[] {new AxisAlignedBox(
                        x + 0d, y, z + 0d,
                        x + 1d, y + 0.015625f, z + 1d
                )};
            }
        }



        // Shulker boxes count as full cubes here only in async mode, and only after the per-client
        // cases above.
        if (ServerVersion.getVersion()>8&&CheckFlags.isAsync() && MaterialUtils.isShulkerBox(blockType)) return new AxisAlignedBox[] {getBlockBox(block)};



        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        AxisAlignedBox[] box = visitor.getBlockShape(block, type);

        if (box==null){System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + ClassNames.getNmsVersion());}

        return box;
    }

    public static boolean isPassable(Block b) {
        // Air is passable without a box lookup. Otherwise a block is passable when its collision
        // boxes are null or empty.
        if (MaterialUtils.isAir(b.getType())) {
            return true;
        }
        AxisAlignedBox[] aabb = getBoxes(b, ActionType.COLLISION);
        return aabb == null || aabb.length == 0;
    }

    public static boolean isFullCube(AxisAlignedBox[] aabbs) {
        // True only for exactly one box of size 1 on every axis, so an empty array, or a cube
        // split into two boxes, returns false.
        if (aabbs.length != 1) return false;
        if (aabbs[0].getSizeX() != 1) return false;
        if (aabbs[0].getSizeY() != 1) return false;
        if (aabbs[0].getSizeZ() != 1) return false;
        return true;
    }

    public static AxisAlignedBox getBoundingBox(Block block) {
        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        // One bounding box from the visitor, logged when null and returned as is.
        AxisAlignedBox box = visitor.getBlockBoundingBox(block);

        if (box==null){System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + ClassNames.getNmsVersion());}

        return box;
    }

    /**
     * 是否站在方块上
     * @param block 方块类型和位置
     * @param location 需要判断的位置
     * @return boolean
     */
    public static boolean isStandingOn(Block block, Location location) {
        AxisAlignedBox[] aabb = getBoxes(block, ActionType.COLLISION);
        // A block without collision boxes can't be stood on.
        if (aabb == null || aabb.length == 0) {
            return false;
        }
        if (location.getY() >= getMinY(aabb)) {
            Block b2 = BlockUtil.getBlockAt(block.getWorld(), block.getX(), block.getY() + 1, block.getZ());
            AxisAlignedBox[] aabb2 = getBoxes(b2, ActionType.COLLISION);
            // isPassable looks the upper block up again. If that block is solid, standing still
            // counts when its first box is narrower than a block in X or Z. A passable block above
            // always counts.
            if (!isPassable(b2)) {
                if (aabb2.length >= 1) {
                    return aabb2[0].getSizeX() < 1 || aabb2[0].getSizeZ() < 1;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static double getMaxY(AxisAlignedBox[] aabb){
        // Highest top among the boxes; an empty array gives 0.
        return Stream.of(aabb).mapToDouble(AxisAlignedBox::getMaxY).max().orElse(0);
    }

    public static double getMinY(AxisAlignedBox[] aabb){
        return Stream.of(aabb).mapToDouble(AxisAlignedBox::getMaxY).min().orElse(0);
    }

    public static double getFirstMaxY(AxisAlignedBox[] aabb){
        if (aabb.length == 0) return 0;
        return aabb[0].getSizeY();
    }
}
