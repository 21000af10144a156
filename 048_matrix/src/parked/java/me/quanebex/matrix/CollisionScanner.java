/*
 * Finds blocks around a player-sized box moving between two points. findClearBlock sweeps a 0.3 by
 * 1.8 box from the start to the end point and scans nearby non-air blocks. It returns the first
 * block whose collision boxes meet both the swept box and the end box but not the start box.
 * collectCollidingBoxes gathers every collision box that touches a given box. Both scan whole
 * block positions around the box, looping over x, then y, then z.
 */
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

public class CollisionScanner {
    /**
     * 在两点之间的扫掠路径上查找一个方块：它与终点碰撞箱相交，但不与起点碰撞箱相交
     * @param player 未使用
     * @param from 起点
     * @param to 终点
     * @param world 所在世界
     * @return 找到的方块，没有则为空
     */
    public static Optional<Block> findClearBlock(Player player, Vector from, Vector to, World world) {
        // Clone first because Bukkit's Vector.subtract changes the vector it is called on, which
        // would otherwise alter to.
        final Vector delta = to.clone().subtract(from);

        // 固定的玩家碰撞箱尺寸 (0.3F 宽, 1.8F 高)
        BoundingBox sweptBox = new BoundingBox(from, 0.30000001192092896, 1.7999999523162842);
        sweptBox.expand(delta.getX(), delta.getY(), delta.getZ());

        BoundingBox fromBox = new BoundingBox(from, 0.30000001192092896, 1.7999999523162842);
        BoundingBox toBox = new BoundingBox(to, 0.30000001192092896, 1.7999999523162842);

        // count over current blocks, above and under
        for (int cx = (int) sweptBox.getMinX() - 2; cx <= sweptBox.getMaxX() + 1D; cx++) {
            for (int cy = (int) sweptBox.getMinY() - 2; cy <= sweptBox.getMaxY() + 1D; cy++) {
                for (int cz = (int) sweptBox.getMinZ() - 2; cz <= sweptBox.getMaxZ() + 1D; cz++) {
                    Block block = world.getBlockAt(cx, cy, cz);
                    if (block.getType() == Material.AIR) {
                        continue;
                    }
                    for (BoundingBox bb : BlockShapes.getBoxes(block, BlockFilters.COLLISION)) {
                        // A block already overlapping the start box is skipped, so only blocks
                        // entered during the move are found.
                        if (bb.intersects(sweptBox) && bb.intersects(toBox) && !bb.intersects(fromBox)) {
                            return Optional.of(block);
                        }
                    }
                }
            }
        }

        return Optional.empty();
    }

    public static Set<BoundingBox> collectCollidingBoxes(World world, BoundingBox sweptBox) {
        // count over current blocks, above and under
        Stream.Builder<BoundingBox> collidingBoxes = Stream.builder();
        for (int cx = (int) sweptBox.getMinX() - 1; cx <= sweptBox.getMaxX() + 1D; cx++) {
            for (int cy = (int) sweptBox.getMinY() - 1; cy <= sweptBox.getMaxY() + 1D; cy++) {
                for (int cz = (int) sweptBox.getMinZ() - 1; cz <= sweptBox.getMaxZ() + 1D; cz++) {
                    for (BoundingBox bb : BlockShapes.getBoxes(world.getBlockAt(cx, cy, cz), BlockFilters.COLLISION)) {
                        if (bb.intersects(sweptBox)) {
                            collidingBoxes.accept(bb);
                        }
                    }
                }
            }
        }
        // Boxes equal under BoundingBox.equals appear only once in the set.
        return collidingBoxes.build().collect(Collectors.toSet());
    }
}
