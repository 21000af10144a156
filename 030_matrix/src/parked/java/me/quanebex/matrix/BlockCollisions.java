/*
 * Tests player-sized boxes against block collision shapes fetched through BlockShapes with
 * ActionType.COLLISION. One method gathers every block shape that overlaps a box. The other sweeps
 * a box from a start to an end position and reports the first block the move runs into. Both read
 * each cell of an integer grid padded past the box, so cost grows with box volume.
 */
package me.quanebex.matrix;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class BlockCollisions {

    /**
     * Returns the collision shapes of blocks in the padded grid that intersect box; for minX 3.7
     * and maxX 5.2 the x range runs from 2 to floor(6.2) = 6.
     */
    public static Set<AxisBox> findCollisions(final World world, AxisBox box) {
        // Upper bounds are floored so that they include every x <= max + 1, also below zero
        return IntStream
                .rangeClosed((int) box.getMinX() - 1, (int) Math.floor(box.getMaxX() + 1))
                .boxed()
                .flatMap(x ->
                        IntStream.rangeClosed((int) box.getMinY() - 1, (int) Math.floor(box.getMaxY() + 1))
                                .boxed()
                                .flatMap(y ->
                                        IntStream.rangeClosed((int) box.getMinZ() - 1, (int) Math.floor(box.getMaxZ() + 1))
                                                .boxed()
                                                .flatMap(
                                                        z -> {
                                                            AxisBox[] shapes = BlockShapes.getShapes(world.getBlockAt(x, y, z), ActionType.COLLISION);
                                                            return Arrays.stream(shapes)
                                                                    .filter(blk -> blk
                                                                            .intersects(box));
                                                        }
                                                )
                                )

                ).collect(Collectors.toSet());
    }

    public static Optional<Block> findTargetBlock(Player player, Vector from, Vector to, World world) {
        // Sneaking lowers the height to 1.5 only when the server minor version is 14 or higher.
        double height = CompatibilityUtil.getMinorVersion() >= 14 ?
                player.isSneaking() ? 1.5 : 1.8f :
                1.8f;

        Vector direction = to.clone().subtract(from);
        AxisBox rayAABB = new AxisBox(from, 0.30000001192, height);
        // Expanding the start box by the whole movement vector makes it cover every position along
        // the move.
        rayAABB.expand(direction.getX(), direction.getY(), direction.getZ());
        AxisBox fromBox = new AxisBox(from, 0.30000001192, height);
        AxisBox toBox = new AxisBox(to, 0.30000001192, height);

        // Pads two blocks below each minimum and one above each maximum; the int cast truncates
        // toward zero, so the extra lower block also covers negative coordinates.
        for (int x = (int) rayAABB.getMinX() - 2; x <= rayAABB.getMaxX() + 1; x++) {
            for (int y = (int) rayAABB.getMinY() - 2; y <= rayAABB.getMaxY() + 1; y++) {
                for (int z = (int) rayAABB.getMinZ() - 2; z <= rayAABB.getMaxZ() + 1; z++) {
                    Block block = world.getBlockAt(x, y, z);

                    if (block.getType().equals(Material.AIR)) continue;

                    for (AxisBox shape : BlockShapes.getShapes(block, ActionType.COLLISION)) {
                        // A shape must touch the swept box and the end box but not the start box,
                        // so blocks already overlapped before moving are skipped; the first hit in
                        // x, y, z scan order is returned.
                        if (shape.intersects(rayAABB) && shape.intersects(toBox) && !shape.intersects(fromBox)) {
                            return Optional.of(block);
                        }
                    }
                }
            }
        }

        return Optional.empty();
    }
}
