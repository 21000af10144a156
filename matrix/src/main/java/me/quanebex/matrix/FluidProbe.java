/*
 * Samples blocks around and below a position to answer fluid and ground questions for a player
 * location. getSurroundingBlocks and getBlocksAround choose a layer (the one below when Y is a
 * whole number, or when standing low in an air block above solid ground, otherwise the current
 * one) and return nine blocks at the centre and eight horizontal offsets. hasLiquidNear and
 * touchesLiquid scan those lists, isOnLiquid checks the block below and four diagonal points one
 * block down, and isBoatNearby queries nearby entities. All block lookups go through getBlockAt2,
 * and every method is static.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * 流体探测 &amp; 周围方块采样工具类。
 *
 * <p>提供判断玩家是否站在流体上、脚下方块采样、附近是否有船等能力。
 *
 * <p>坐标计算使用 {@link #offsets} 预定义的 8 个水平方向 + 中心偏移，
 * {@link #edgeOffset} 为水平偏移距离。</p>
 */
public class FluidProbe {
    /** 水平偏移量 */
    private static double edgeOffset = 0.45;
    /** 预定义的 9 个方块偏移向量（中心 + 4 对角 + 4 正交） */
    private static Vector[] offsets = new Vector[]{
            // 无偏移
            new Vector(0, 0, 0),
                  // 对角线方向
            new Vector(edgeOffset, 0, edgeOffset),
            new Vector(edgeOffset, 0, -edgeOffset),
            new Vector(-edgeOffset, 0, edgeOffset),
            new Vector(-edgeOffset, 0, -edgeOffset),
                  // 正交方向
            new Vector(edgeOffset, 0, 0),
            new Vector(0, 0, edgeOffset),
            new Vector(-edgeOffset, 0, 0),
            new Vector(0, 0, -edgeOffset)
    };


    /**
     * 判断玩家脚下是否完全为流体方块。
     *
     * <p>依次检查：正下方、四角下方一格处，全部为流体才返回 true。</p>
     *
     * @param location 玩家位置
     * @return 脚下全部是流体返回 true
     */
    public static boolean isOnLiquid(Location location) {
        /**
         * Check block directly under the player
         */
        if (!location.getBlock().getRelative(BlockFace.DOWN).isLiquid()) {
            // Any non-liquid sample ends the check at once, so a false result costs between one
            // and five block lookups.
            return false;
        }
        /**
         * Check the four corners of the 1x1 area under the player
         */
        if (!location.clone().add(edgeOffset, -1, edgeOffset).getBlock().isLiquid()) {
            // The corners sit 0.45 from the position on each horizontal axis, one block lower; at
            // x=10.5 they fall at 10.95 and 10.05, both inside block 10, while at x=10.9 the
            // positive corner reaches 11.35, which is block 11.
            return false;
        }
        if (!location.clone().add(edgeOffset, -1, -edgeOffset).getBlock().isLiquid()) {
            return false;
        }
        if (!location.clone().add(-edgeOffset, -1, edgeOffset).getBlock().isLiquid()) {
            return false;
        }
        return location.clone().add(-edgeOffset, -1, -edgeOffset).getBlock().isLiquid();
    }

    /**
     * 判断采样方块中是否存在既非空气也非流体的方块。
     *
     * @param location    玩家位置
     * @param edgeOffset  水平偏移量
     * @return 存在这样的方块返回 true
     */
    public static boolean hasLiquidNear(Location location, double edgeOffset) {
        // Air samples are skipped and the first sample that is neither air nor liquid returns
        // true, so a sample set made only of air and liquid returns false.
        for (Block block : getSurroundingBlocks(location, edgeOffset)) {
            if (block.getType() == Material.AIR) continue;
            if (!block.isLiquid()) return true;
        }

        return false;
    }

    /**
     * 获取玩家周围的方块列表。
     *
     * <p>当 Y 坐标为整数时，直接取下一层的 9 个采样点；否则在当前层采样，
     * 但若 Y 的小数部分不超过 0.5、所在方块为空气且下一层任一采样方块满足
     * {@link MaterialUtil#isSolid(Material)}，则改为在下一层采样。</p>
     *
     * @param location   玩家位置
     * @param edgeOffset 水平偏移量
     * @return 周围方块列表
     */
    public static List<Block> getSurroundingBlocks(Location location, double edgeOffset) {
        // This local array shadows the static offsets so the caller's edgeOffset is applied,
        // keeping the same nine-vector order.
        Vector[] offsets = new Vector[]{
                // 无偏移
                new Vector(0, 0, 0),
                // 对角线方向
                new Vector(edgeOffset, 0, edgeOffset),
                new Vector(edgeOffset, 0, -edgeOffset),
                new Vector(-edgeOffset, 0, edgeOffset),
                new Vector(-edgeOffset, 0, -edgeOffset),
                // 正交方向
                new Vector(edgeOffset, 0, 0),
                new Vector(0, 0, edgeOffset),
                new Vector(-edgeOffset, 0, 0),
                new Vector(0, 0, -edgeOffset)
        };

        List<Block> surroundings = new ArrayList<>();
        // y 为整数时直接采样下一层
        if (location.getY() % 1 == 0) {
            Location downLoc = location.clone().add(0, -1, 0);
            for (Vector vector : offsets) {
                Block relativeBlock = getBlockAt2(downLoc, vector);
                surroundings.add(relativeBlock);
            }
            return surroundings;
        }
        Location oldLoc = location.clone();
        Location downLoc = oldLoc.clone().add(0, -1, 0);
        boolean particlePort = false;
        // The fractional height decides the case: at y=64.3 the fraction 0.3 is at most 0.5, so if
        // block 64 is air and any of the nine blocks at 63 is solid, sampling drops to 63 (downLoc
        // y=63.3 floors to 63); at y=64.7 layer 64 is sampled.
        if ((oldLoc.getY() - oldLoc.getBlockY()) <= 0.5D) {
            /*
             *  check the relative block is air or not.
             */
            if (oldLoc.getBlock().getType() == Material.AIR) {

                // The loop only ever sets the flag, so a single solid block among the nine is
                // enough, and later non-solid ones cannot clear it.
                for (Vector vector : offsets) {
                    Block relativeBlock = getBlockAt2(downLoc, vector);
                    if (MaterialUtil.isSolid(relativeBlock.getType())) {
                        particlePort = true;
                    }
                }

            }

        }

        // 满足条件时改为采样下一层，否则采样当前层
        for (Vector vector : offsets) {
            // Both branches use the same vectors, so the list always holds nine blocks in offsets
            // order.
            if (particlePort) {
                surroundings.add(getBlockAt2(downLoc, vector));
            } else {
                surroundings.add(getBlockAt2(oldLoc, vector));
            }
        }

        return surroundings;
    }

    /**
     * 获取玩家周围的方块列表。
     *
     * <p>逻辑与 {@link #getSurroundingBlocks(Location, double)} 相同，
     * 但使用固定的 {@link #offsets}。</p>
     *
     * @param location 玩家位置
     * @return 周围方块列表
     */
    public static List<Block> getBlocksAround(Location location) {
        // Same layer selection as getSurroundingBlocks, but with the static offsets, so the
        // horizontal spread is fixed at 0.45.
        List<Block> surroundings = new ArrayList<>();
        if (location.getY() % 1 == 0) {
            Location downLoc = location.clone().add(0, -1, 0);
            for (Vector vector : offsets) {
                Block relativeBlock = getBlockAt2(downLoc, vector);
                surroundings.add(relativeBlock);
            }
            return surroundings;
        }
        Location oldLoc = location.clone();
        Location downLoc = oldLoc.clone().add(0, -1, 0);
        boolean particlePort = false;
        if ((oldLoc.getY() - oldLoc.getBlockY()) <= 0.5D) {
            if (oldLoc.getBlock().getType() == Material.AIR) {
                for (Vector vector : offsets) {
                    Block relativeBlock = getBlockAt2(downLoc, vector);
                    if (MaterialUtil.isSolid(relativeBlock.getType())) {
                        particlePort = true;
                    }
                }
            }
        }
        for (Vector vector : offsets) {
            if (particlePort) surroundings.add(getBlockAt2(downLoc, vector));
            else surroundings.add(getBlockAt2(oldLoc, vector));
        }
        return surroundings;
    }

    /**
     * 获取相对于基准位置指定偏移量的 {@link Block}。
     *
     * @param loc     基准位置
     * @param vector  偏移向量
     * @return 偏移后位置的方块
     */
    public static Block getBlockAt2(Location loc, Vector vector) {
        // Each axis is offset first and then floored on its own, so the block is the one that
        // contains the shifted point.
        return loc.getWorld().getBlockAt(
                toBlockCoord(loc.getX() + vector.getX()),
                toBlockCoord(loc.getY() + vector.getY()),
                toBlockCoord(loc.getZ() + vector.getZ())
        );
    }

    /**
     * 将连续坐标值转换为方块坐标（向下取整）。
     *
     * @param coord 连续坐标
     * @return 方块坐标整数
     */
    public static int toBlockCoord(double coord) {
        // Floors toward negative infinity, matching block indexing: 10.95 gives 10 and -0.05 gives
        // -1, where a plain int cast would give 0.
        return NumberConversions.floor(coord);
    }

    /**
     * 判断采样方块中是否存在既非空气也非流体的方块。
     *
     * @param location 玩家位置
     * @return 存在这样的方块返回 true
     */
    public static boolean touchesLiquid(Location location) {
        // Same scan as hasLiquidNear, but over getBlocksAround with its fixed 0.45 spread.
        for (Block block : getBlocksAround(location)) {
            if (block.getType() == Material.AIR) continue;
            if (!block.isLiquid()) return true;
        }
        return false;
    }

    /**
     * 判断指定位置附近是否存在船实体。
     *
     * <p>搜索范围为 1.5×2.0×1.5 的包围盒，返回是否存在 {@link Boat} 类型实体。</p>
     *
     * @param location 检测中心位置
     * @return 附近有船返回 true
     */
    public static boolean isBoatNearby(Location location) {
        World world = location.getWorld();
        // A location with no world returns false without querying entities.
        if (world == null) return false;

        // getNearbyEntities takes half-extents, so the box spans 3 by 4 by 3 blocks centred on the
        // location; the first Boat found returns true.
        for (Entity entity : world.getNearbyEntities(location, 1.5, 2.0, 1.5)) {
            if (entity instanceof Boat) {
                return true;
            }
        }
        return false;
    }
}
