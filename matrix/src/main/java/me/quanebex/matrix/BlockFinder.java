/*
 * Finds blocks whose collision shapes meet a player-sized box, taking each block's COLLISION boxes
 * from BlockShapes. findOpenBlock sweeps a box from one position to another and returns the first
 * block with a shape that the sweep and the destination box touch but the origin box does not.
 * collectOverlappingShapes gathers every collision shape that intersects a given box. Both methods
 * are static, read blocks straight from the world and keep no state.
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

public class BlockFinder {

   public static Optional<Block> findOpenBlock(Player player, Vector from, Vector to, World world) {
      // The float literal widens to about 1.79999995, not exactly 1.8; sneaking on version 14 or
      // later lowers the box to 1.5.
      double height = 1.8F;
      if (VersionUtil.getVersion() >= 14 && player.isSneaking()) {
         height = 1.5;
      }

      Vector diff = to.clone().subtract(from);
      // Stretched by the step vector so its extent covers the whole path; the from and to boxes
      // are built separately for the test below.
      BoundingBox2 movingBoundingBox = new BoundingBox2(from, 0.30000001192, height);
      movingBoundingBox.expandTowards(diff.getX(), diff.getY(), diff.getZ());
      BoundingBox2 fromBoundingBox = new BoundingBox2(from, 0.30000001192, height);
      BoundingBox2 toBoundingBox = new BoundingBox2(to, 0.30000001192, height);

      // The (int) cast truncates toward zero, so with minX 3.7 the scan starts at x 1, and with
      // maxX 4.3 it stops at x 5; y and z use the same bounds.
      for(int x = (int)movingBoundingBox.getMinX() - 2; (double)x <= movingBoundingBox.getMaxX() + 1.0; ++x) {
         for(int y = (int)movingBoundingBox.getMinY() - 2; (double)y <= movingBoundingBox.getMaxY() + 1.0; ++y) {
            for(int z = (int)movingBoundingBox.getMinZ() - 2; (double)z <= movingBoundingBox.getMaxZ() + 1.0; ++z) {
               Block block = world.getBlockAt(x, y, z);
               // Only AIR is skipped before shapes are fetched.
               if (block.getType() != Material.AIR) {
                  BoundingBox2[] shapes;
                  int shapeCount = (shapes = BlockShapes.getBoxes(block, BoxType.COLLISION)).length;

                  for(int i = 0; i < shapeCount; ++i) {
                     BoundingBox2 box = shapes[i];
                     // a shape on the path that the destination box touches but the origin box does not
                     if (box.intersects(movingBoundingBox) && box.intersects(toBoundingBox) && !box.intersects(fromBoundingBox)) {
                        // The scan runs x, then y, then z, so the lowest-coordinate match is
                        // returned; an empty result means no shape was newly entered.
                        return Optional.of(block);
                     }
                  }
               }
            }
         }
      }

      return Optional.empty();
   }

   public static Set<BoundingBox2> collectOverlappingShapes(World world, BoundingBox2 entityBoundingBox) {
      Stream.Builder<BoundingBox2> blockBuilder = Stream.builder();
      // The margin here is one block below and one above, narrower than findOpenBlock's two below,
      // and air blocks are not skipped.
      int x = (int)entityBoundingBox.getMinX() - 1;

      while((double)x <= entityBoundingBox.getMaxX() + 1.0) {
         for(int y = (int)entityBoundingBox.getMinY() - 1; (double)y <= entityBoundingBox.getMaxY() + 1.0; ++y) {
            for(int z = (int)entityBoundingBox.getMinZ() - 1; (double)z <= entityBoundingBox.getMaxZ() + 1.0; ++z) {
               Block block = world.getBlockAt(x, y, z);
               BoundingBox2[] shapes;
               int shapeCount = (shapes = BlockShapes.getBoxes(block, BoxType.COLLISION)).length;

               for(int i = 0; i < shapeCount; ++i) {
                  BoundingBox2 shape = shapes[i];
                  if (shape.intersects(entityBoundingBox)) {
                     blockBuilder.accept(shape);
                  }
               }
            }
         }

         ++x;
      }

      // Collecting into a Set merges shapes that BoundingBox2 treats as equal, and the result has
      // no guaranteed order.
      Set<BoundingBox2> blockShapes = (Set)blockBuilder.build().collect(Collectors.toSet());
      return blockShapes;
   }
}
