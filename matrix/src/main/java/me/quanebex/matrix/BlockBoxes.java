/*
 * Computes axis-aligned boxes for blocks and entities, used to decide what a block collides with
 * and whether a location rests on it. Air, null blocks and a fixed list of common solid materials
 * are answered locally with an empty array or one full cube. Other blocks go to the NMS visitor
 * taken from the Matrix instance, which may return null. getBlockBoxesForPlayer adds shapes that
 * depend on the player's client version for farmland, grass path, bamboo and lily pads, and
 * otherwise follows the same path as getBlockBoxes. The material constants that depend on the
 * server version are resolved once, when the class loads, from the server's minor version.
 */
package me.quanebex.matrix;

import java.util.stream.Stream;

import me.quanebex.matrix.compatibility.CompatibilityMarker;
import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

@CompatibilityMarker
public class BlockBoxes {
   /**
    * Shared zero-length result for null or air blocks, so those cases allocate nothing.
    */
   private static final BoundingBox2[] emptyBoxes = new BoundingBox2[0];
   /**
    * Blocks of these materials get one full cube without asking the visitor; the grass and end
    * stone entries are picked by name for the running server version.
    */
   private static final Material[] solidMaterials = new Material[]{Material.STONE, Material.DIRT, Material.SAND, Material.COBBLESTONE, MaterialTypes.getMaterialByVersion("GRASS", "GRASS_BLOCK"), Material.NETHERRACK, MaterialTypes.getMaterialByVersion("ENDER_STONE", "END_STONE"), Material.OBSIDIAN, Material.BEDROCK};
   /**
    * Before 1.13 farmland is looked up by its older enum name through valueOf.
    */
   private static final Material tilledSoil = ServerVersion.getMinorVersion() < 13 ? Material.valueOf("SOIL") : Material.FARMLAND;
   /**
    * Null on 1.8 and earlier, so comparing a block's type to it never matches there; the material
    * was renamed DIRT_PATH from 1.17.
    */
   private static final Material grassPath = ServerVersion.getMinorVersion() <= 8 ? null : (ServerVersion.getMinorVersion() < 17 ? Material.valueOf("GRASS_PATH") : Material.DIRT_PATH);
   private static final Material lilyPad = ServerVersion.getMinorVersion() < 13 ? Material.valueOf("WATER_LILY") : Material.LILY_PAD;

   public static BoundingBox2 getEntityBox(LivingEntity entity) {
      NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
      return visitor.getEntityHitbox(entity);
   }

   public static BoundingBox2 getFullBlockBox(Block block) {
      // Unit cube at the block's integer coordinates: a block at (10, 64, -3) gives (10, 64, -3)
      // to (11, 65, -2).
      return new BoundingBox2(block.getX(), block.getY(), block.getZ(), block.getX() + 1, block.getY() + 1, block.getZ() + 1);
   }

   /**
    * Identity scan over solidMaterials; null returns false before the loop.
    */
   private static boolean isSolidMaterial(Material material) {
      if (material == null) {
         return false;
      } else {
         Material[] materials = solidMaterials;
         int length = materials.length;

         for(int i = 0; i < length; ++i) {
            Material cache = materials[i];
            if (cache == material) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns emptyBoxes for a null or air block, one full cube for a solid material, and otherwise
    * the visitor's shape for the given box type.
    */
   public static BoundingBox2[] getBlockBoxes(Block block, BoxType boxType) {
      Material type = PlayerEnvironment.getBlockMaterial(block);
      if (block != null && !MaterialTypes.isAir(type)) {
         if (isSolidMaterial(type)) {
            return new BoundingBox2[]{getFullBlockBox(block)};
         } else {
            NMSVisitor visitor;
            BoundingBox2[] box;
            // Above 1.8, a shulker box looked up off the main thread gets a full cube instead of
            // the visitor's shape.
            if (ServerVersion.getMinorVersion() > 8 && ThreadUtil.isAsync() && MaterialTypes.isShulkerBox(type)) {
               return new BoundingBox2[]{getFullBlockBox(block)};
            } else {
               visitor = Matrix.getInstance().getNmsManager().getVisitor();
               box = visitor.getBlockShape(block, boxType);
               // A null shape is printed to standard output and still returned, so callers must
               // handle null as well as an empty array.
               if (box == null) {
                  System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + VersionDetector.getNmsVersion());
               }

               return box;
            }
         }
      } else {
         return emptyBoxes;
      }
   }

   /**
    * Same result rules as getBlockBoxes, but the client version in data picks the shape for some
    * blocks; farmland collision with feature flags on goes straight to the branch at the bottom.
    */
   public static BoundingBox2[] getBlockBoxesForPlayer(Block block, BoxType boxType, PlayerData data) {
      Material type = PlayerEnvironment.getBlockMaterial(block);
      if (block != null && !MaterialTypes.isAir(type)) {
         if (isSolidMaterial(type)) {
            return new BoundingBox2[]{getFullBlockBox(block)};
         } else if (!FeatureFlags.isEnabled() || boxType != BoxType.COLLISION || type != tilledSoil) {
            // 1.8 clients collide with the grass path as a full block
            if (ServerVersion.getMinorVersion() > 8 && FeatureFlags.isEnabled() && boxType == BoxType.COLLISION && type == grassPath) {
               if (data.getClientVersion() == ProtocolVersion.V1_8_X) {
                  return new BoundingBox2[]{getFullBlockBox(block)};
               }
            }

            // On 1.14 and later, bamboo collision reuses the INTERACT shape from getBlockBoxes;
            // bamboo asked for any other box type continues to the visitor below.
            if (ServerVersion.getMinorVersion() >= 14 && type == Material.BAMBOO) {
               if (boxType == BoxType.COLLISION) {
                  return getBlockBoxes(block, BoxType.INTERACT);
               }
            } else if (FeatureFlags.isEnabled() && type == lilyPad) {
               // the lily pad shape depends on the client version
               int bx = block.getX();
               int by = block.getY();
               int bz = block.getZ();
               // Old clients get a full-width sheet: at y=64 it spans 64 to 64.015625. Newer
               // clients get a box inset 0.0625 on each side, from bx+0.0625 to bx+0.9375, and
               // 0.09375 tall.
               return data.protocolVersion <= ProtocolVersion.V1_8_X.getProtocolId() ? new BoundingBox2[]{new BoundingBox2(bx, by, bz, bx + 1.0D, by + 0.015625F, bz + 1.0D)} : new BoundingBox2[]{new BoundingBox2(bx + 0.0625D, by, bz + 0.0625D, bx + 0.9375D, by + 0.09375D, bz + 0.9375D)};
            }

            // The async shulker-box check runs only after the per-player special cases above.
            if (ServerVersion.getMinorVersion() > 8 && ThreadUtil.isAsync() && MaterialTypes.isShulkerBox(type)) {
               return new BoundingBox2[]{getFullBlockBox(block)};
            }

            NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
            BoundingBox2[] box = visitor.getBlockShape(block, boxType);
            if (box == null) {
               System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + VersionDetector.getNmsVersion());
            }

            return box;
         } else {
            BoundingBox2 fixedBox;
            // Newer clients get a box from the block base up to 0.9375 above it: for a block at y=64 it
            // spans 64 to 64.9375. Clients at or below 1.8 get a full cube.
            if (data.protocolVersion > ProtocolVersion.V1_8_X.getProtocolId()) {
               fixedBox = new BoundingBox2(block.getX(), block.getY(), block.getZ(), block.getX() + 1.0D, block.getY() + 0.9375D, block.getZ() + 1.0D);
               return new BoundingBox2[]{fixedBox};
            } else {
               return new BoundingBox2[]{getFullBlockBox(block)};
            }
         }
      } else {
         return emptyBoxes;
      }
   }

   public static boolean hasNoCollision(Block block) {
      // Air is answered from the type alone; otherwise a null or empty collision shape counts as
      // no collision.
      if (MaterialTypes.isAir(block.getType())) {
         return true;
      }
      BoundingBox2[] boxes = getBlockBoxes(block, BoxType.COLLISION);
      return boxes == null || boxes.length == 0;
   }

   public static boolean isFullCube(BoundingBox2[] boxes) {
      // True only for exactly one box whose max X, Y and Z each equal 1.0; the minimum corner is
      // not checked.
      if (boxes.length != 1) {
         return false;
      } else {
         return boxes[0].getMaxX() != 1.0D ? false : boxes[0].getMaxZ() == 1.0D && boxes[0].getMaxY() == 1.0D;
      }
   }

   public static BoundingBox2 getBlockBox(Block block) {
      NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
      BoundingBox2 box = visitor.getBlockBoundingBox(block);
      if (box == null) {
         System.out.println("[Box!] null AABB: " + block.getType() + " nms: " + VersionDetector.getNmsVersion());
      }

      return box;
   }

   public static boolean isStandingOnBlock(Block block, Location location) {
      // Fails when the block has no collision boxes or the location is below the lowest box: a box
      // starting at y=64 rejects a location at y=63.9.
      BoundingBox2[] boxes = getBlockBoxes(block, BoxType.COLLISION);
      if (boxes == null || boxes.length == 0) {
         return false;
      } else if (location.getY() < getMinY(boxes)) {
         return false;
      } else {
         // The block directly above is fetched through PlayerEnvironment and checked with its
         // collision boxes.
         Block up = PlayerEnvironment.getBlockAt(block.getWorld(), block.getX(), block.getY() + 1, block.getZ());
         BoundingBox2[] upBoxs = getBlockBoxes(up, BoxType.COLLISION);
         // The block above passes when it has no collision, or its first box stops short of that
         // block's far edge on X or Y. Only the first box of the block above is inspected.
         return hasNoCollision(up) || (upBoxs.length >= 1 && (upBoxs[0].getMaxX() < up.getX() + 1.0D || upBoxs[0].getMaxY() < up.getY() + 1.0D));
      }
   }

   public static double getMaxY(BoundingBox2[] boxes) {
      // This maps with the boxes' maximum Y and getMinY with the minimum Y; an empty array gives 0.0.
      return Stream.of(boxes).mapToDouble(BoundingBox2::getMaxY).max().orElse(0.0D);
   }

   public static double getMinY(BoundingBox2[] boxes) {
      return Stream.of(boxes).mapToDouble(BoundingBox2::getMinY).min().orElse(0.0D);
   }

   public static double getFirstBoxX(BoundingBox2[] boxes) {
      return boxes.length == 0 ? 0.0D : boxes[0].getMaxZ();
   }
}
