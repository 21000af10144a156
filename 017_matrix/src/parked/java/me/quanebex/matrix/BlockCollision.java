package me.quanebex.matrix;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class BlockCollision {

    /**
     * 获取该边界框周围所有与其相交的方块碰撞体积
     */
    public static Set<BoundingBox> getCollidingBoxes(World world, BoundingBox box) {
        Stream.Builder<BoundingBox> builder = Stream.builder();

        // The scan reaches one block past each face. The (int) cast truncates toward zero, so for
        // minX = -0.5 the start is 0 - 1 = -1, which still covers the block holding the edge.
        for (int x = (int) box.minX() - 1; x <= box.maxX() + 1; x++) {
            for (int y = (int) box.minY() - 1; y <= box.maxY() + 1; y++) {
                for (int z = (int) box.minZ() - 1; z <= box.maxZ() + 1; z++) {
                    // 获取方块
                    Block block = world.getBlockAt(x, y, z);

                    // 获取碰撞盒
                    for (BoundingBox boundingBox : BlockShapes.getShapes(block, BlockTypes.DEFAULT)) {
                        if (boundingBox.intersects(box)) {
                            builder.add(boundingBox);
                        }
                    }
                }
            }
        }

        // Boxes come back in a Set, so their order is not kept.
        return builder.build().collect(Collectors.toSet());
    }

    /**
     * 查找 l1 到 l2 路径上阻挡的方块
     */
    public static Optional<Block> traceBlock(Player player, Vector l1, Vector l2, World world) {
        // 检测器的高度
        double playerHeight = 1.80f;

        // The 1.5 sneaking height applies only from build 14 on. Otherwise the standing height of
        // 1.80 is used.
        if (BuildInfo.getBuildNumber() >= 14) {
            if (player.isSneaking()) {
                playerHeight = 1.5f;
            }
        }

        // 直线
        Vector direction = l2.clone().subtract(l1);

        // l1 -> l2 方块总边界框
        BoundingBox lineBoundingBox = new BoundingBox(l1, 0.30000001192, playerHeight);
        // Expanding by the movement vector turns the box into one that sweeps the whole path from
        // l1 to l2.
        lineBoundingBox.expand(direction.getX(), direction.getY(), direction.getZ());

        // 直线1点边界
        BoundingBox point1BoundingBox = new BoundingBox(l1, 0.30000001192, playerHeight);

        // 直线2点边界
        BoundingBox point2BoundingBox = new BoundingBox(l2, 0.30000001192, playerHeight);

        // 遍历边界
        for (int x = (int) lineBoundingBox.minX() - 2; x <= lineBoundingBox.maxX() + 1; x++) {
            for (int y = (int) lineBoundingBox.minY() - 2; y <= lineBoundingBox.maxY() + 1; y++) {
                for (int z = (int) lineBoundingBox.minZ() - 2; z <= lineBoundingBox.maxZ() + 1; z++) {
                    Block block = world.getBlockAt(x, y, z);

                    if (block.getType() == Material.AIR) {
                        continue;
                    }

                    // 获取碰撞体积
                    BoundingBox[] boundingBoxes = BlockShapes.getShapes(block, BlockTypes.DEFAULT);

                    // 遍历碰撞体积
                    for (BoundingBox boundingBox : boundingBoxes) {
                        // 检测l1, l2碰撞体积是否贯穿边界框
                        if (boundingBox.intersects(lineBoundingBox)) {
                            // 碰撞边界框必须贯穿过结束点的边界
                            if (!boundingBox.intersects(point2BoundingBox)) {
                                // A block counts only if its shape overlaps the box at the end
                                // point l2.
                                continue;
                            }

                            // 碰撞边界框不能贯穿过起始点的边界
                            if (boundingBox.intersects(point1BoundingBox)) {
                                // Blocks already overlapping the box at the start point l1 are
                                // ignored, so the start position never reports itself.
                                continue;
                            }

                            // 符合条件，是我们要的方块
                            return Optional.of(block);
                        }
                    }
                }
            }
        }

        // Empty when no block meets both conditions. Otherwise the first match in x, y, z order is
        // returned, which need not be the nearest.
        return Optional.empty();
    }
}
