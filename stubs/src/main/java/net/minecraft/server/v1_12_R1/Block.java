// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.Block): a kind of block, made from its Bukkit
// material. Its boxes come from the block's type and data (slabs, stairs, snow layers, fences...), its slipperiness,
// hardness and the tool that breaks it from the game's values for that type.
package net.minecraft.server.v1_12_R1;

import static org.bukkit.Material.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

public class Block {
    /** The tools that break blocks faster. */
    enum Tool {
        NONE, PICKAXE, AXE, SPADE
    }

    private static final Map<Material, Block> BLOCKS = new ConcurrentHashMap<>();
    private static final Map<Material, Float> STRENGTH = new EnumMap<>(Material.class);
    private static final Map<Material, Tool> TOOL = new EnumMap<>(Material.class);
    private static final Map<Material, Integer> HARVEST_LEVEL = new EnumMap<>(Material.class);
    /** Blocks that drop nothing unless broken with their tool. */
    private static final Set<Material> TOOL_REQUIRED = EnumSet.noneOf(Material.class);
    private static final Set<Material> LIQUIDS = EnumSet.of(WATER, STATIONARY_WATER, LAVA, STATIONARY_LAVA, BUBBLE_COLUMN);
    private static final Set<Material> STAIRS = EnumSet.of(ACACIA_STAIRS, BIRCH_WOOD_STAIRS, BRICK_STAIRS, COBBLESTONE_STAIRS,
            JUNGLE_WOOD_STAIRS, NETHER_BRICK_STAIRS, QUARTZ_STAIRS, RED_SANDSTONE_STAIRS, SANDSTONE_STAIRS, SMOOTH_STAIRS,
            SPRUCE_WOOD_STAIRS, WOOD_STAIRS);
    private static final Set<Material> FENCES = EnumSet.of(ACACIA_FENCE, BIRCH_FENCE, FENCE, JUNGLE_FENCE, NETHER_FENCE, SPRUCE_FENCE);
    private static final Set<Material> GATES = EnumSet.of(ACACIA_FENCE_GATE, BIRCH_FENCE_GATE, FENCE_GATE, JUNGLE_FENCE_GATE, SPRUCE_FENCE_GATE);
    private static final Set<Material> PLATES = EnumSet.of(GOLD_PLATE, IRON_PLATE, STONE_PLATE, WOOD_PLATE);

    static {
        strength(-1F, BARRIER, BEDROCK, COMMAND, PORTAL);
        strength(0F, AIR, BROWN_MUSHROOM, CAVE_AIR, CROPS, DEAD_BUSH, DOUBLE_PLANT, LILY_PAD, LONG_GRASS, POTATO, RED_MUSHROOM,
                RED_ROSE, SAPLING, SEAGRASS, SLIME_BLOCK, TALL_SEAGRASS, TNT, TORCH, TRIPWIRE, VOID_AIR, WATER_LILY, YELLOW_FLOWER);
        strength(0.1F, CARPET, SNOW);
        strength(0.2F, BED_BLOCK, DAYLIGHT_DETECTOR, HUGE_MUSHROOM_1, HUGE_MUSHROOM_2, LEAVES, LEAVES_2, SNOW_BLOCK, VINE);
        strength(0.3F, GLASS, GLOWSTONE, SEA_LANTERN, STAINED_GLASS, STAINED_GLASS_PANE, THIN_GLASS);
        strength(0.4F, CACTUS, LADDER, NETHERRACK);
        strength(0.5F, CAKE_BLOCK, DIRT, GOLD_PLATE, HAY_BLOCK, ICE, IRON_PLATE, LEVER, PACKED_ICE, FROSTED_ICE, PISTON_BASE, SAND,
                SOUL_SAND, STONE_BUTTON, STONE_PLATE, WOOD_BUTTON, WOOD_PLATE);
        strength(0.6F, CLAY, FARMLAND, GRASS, GRAVEL, MYCEL, SOIL, SPONGE);
        strength(0.65F, DIRT_PATH, GRASS_PATH);
        strength(0.7F, ACTIVATOR_RAIL, DETECTOR_RAIL, POWERED_RAIL, RAILS);
        strength(0.8F, NOTE_BLOCK, QUARTZ_BLOCK, QUARTZ_STAIRS, RED_SANDSTONE, RED_SANDSTONE_STAIRS, SANDSTONE, SANDSTONE_STAIRS, WOOL);
        strength(1F, JACK_O_LANTERN, NETHER_WART_BLOCK, PUMPKIN, SKULL);
        strength(1.25F, STAINED_CLAY);
        strength(1.5F, BOOKSHELF, PRISMARINE, SMOOTH_BRICK, SMOOTH_STAIRS, STONE);
        strength(2F, ACACIA_FENCE, ACACIA_FENCE_GATE, ACACIA_STAIRS, BIRCH_FENCE, BIRCH_FENCE_GATE, BIRCH_WOOD_STAIRS, BRICK, BRICK_STAIRS,
                CAULDRON, COBBLESTONE, COBBLESTONE_STAIRS, COBBLE_WALL, FENCE, FENCE_GATE, JUKEBOX, JUNGLE_FENCE, JUNGLE_FENCE_GATE,
                JUNGLE_WOOD_STAIRS, LOG, LOG_2, MOSSY_COBBLESTONE, NETHER_BRICK, NETHER_BRICK_STAIRS, NETHER_FENCE, SPRUCE_FENCE,
                SPRUCE_FENCE_GATE, SPRUCE_WOOD_STAIRS, STEP, STONE_SLAB2, WOOD, WOOD_STAIRS, WOOD_STEP);
        strength(2.5F, CHEST, TRAPPED_CHEST, WORKBENCH);
        strength(3F, BEACON, COAL_ORE, DIAMOND_ORE, DRAGON_EGG, EMERALD_ORE, ENDER_STONE, GOLD_BLOCK, GOLD_ORE, HOPPER, IRON_ORE,
                LAPIS_BLOCK, LAPIS_ORE, QUARTZ_ORE, REDSTONE_ORE, TRAP_DOOR);
        strength(3.5F, DISPENSER, DROPPER, FURNACE);
        strength(4F, COBWEB, WEB);
        strength(5F, ANVIL, COAL_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, ENCHANTMENT_TABLE, IRON_BLOCK, IRON_DOOR, IRON_FENCE, IRON_TRAPDOOR,
                MOB_SPAWNER, REDSTONE_BLOCK);
        strength(22.5F, ENDER_CHEST);
        strength(50F, OBSIDIAN);
        strength(100F, LAVA, STATIONARY_LAVA, STATIONARY_WATER, WATER);

        tool(Tool.PICKAXE, true, ANVIL, BEDROCK, BRICK, BRICK_STAIRS, CAULDRON, COAL_BLOCK, COAL_ORE, COBBLESTONE, COBBLESTONE_STAIRS,
                COBBLE_WALL, DIAMOND_BLOCK, DIAMOND_ORE, DISPENSER, DROPPER, EMERALD_BLOCK, EMERALD_ORE, ENCHANTMENT_TABLE, ENDER_CHEST,
                ENDER_STONE, FURNACE, GOLD_BLOCK, GOLD_ORE, GOLD_PLATE, HOPPER, IRON_BLOCK, IRON_DOOR, IRON_FENCE, IRON_ORE, IRON_PLATE,
                IRON_TRAPDOOR, LAPIS_BLOCK, LAPIS_ORE, MOB_SPAWNER, MOSSY_COBBLESTONE, NETHERRACK, NETHER_BRICK, NETHER_BRICK_STAIRS,
                NETHER_FENCE, OBSIDIAN, PRISMARINE, QUARTZ_BLOCK, QUARTZ_ORE, QUARTZ_STAIRS, REDSTONE_BLOCK, REDSTONE_ORE, RED_SANDSTONE,
                RED_SANDSTONE_STAIRS, SANDSTONE, SANDSTONE_STAIRS, SMOOTH_BRICK, SMOOTH_STAIRS, STAINED_CLAY, STEP, STONE, STONE_PLATE,
                STONE_SLAB2);
        tool(Tool.PICKAXE, false, FROSTED_ICE, ICE, PACKED_ICE, STONE_BUTTON);
        tool(Tool.SPADE, true, SNOW, SNOW_BLOCK);
        tool(Tool.SPADE, false, CLAY, DIRT, DIRT_PATH, FARMLAND, GRASS, GRASS_PATH, GRAVEL, MYCEL, SAND, SOIL, SOUL_SAND);
        tool(Tool.AXE, false, ACACIA_FENCE, ACACIA_FENCE_GATE, ACACIA_STAIRS, BIRCH_FENCE, BIRCH_FENCE_GATE, BIRCH_WOOD_STAIRS, BOOKSHELF,
                CHEST, DAYLIGHT_DETECTOR, FENCE, FENCE_GATE, HUGE_MUSHROOM_1, HUGE_MUSHROOM_2, JACK_O_LANTERN, JUKEBOX, JUNGLE_FENCE,
                JUNGLE_FENCE_GATE, JUNGLE_WOOD_STAIRS, LADDER, LOG, LOG_2, NOTE_BLOCK, PUMPKIN, SPRUCE_FENCE, SPRUCE_FENCE_GATE,
                SPRUCE_WOOD_STAIRS, TRAPPED_CHEST, TRAP_DOOR, WOOD, WOOD_BUTTON, WOOD_PLATE, WOOD_STAIRS, WOOD_STEP,
                WORKBENCH);
        TOOL_REQUIRED.add(WEB);
        TOOL_REQUIRED.add(COBWEB);
        harvestLevel(1, IRON_BLOCK, IRON_ORE, LAPIS_BLOCK, LAPIS_ORE);
        harvestLevel(2, DIAMOND_BLOCK, DIAMOND_ORE, EMERALD_BLOCK, EMERALD_ORE, GOLD_BLOCK, GOLD_ORE, REDSTONE_ORE);
        harvestLevel(3, OBSIDIAN);
    }

    /** How much of its speed an entity keeps each tick on the block: 0.6 on most, 0.98 on ice, 0.8 on slime. */
    public float frictionFactor;
    private final Material material;

    protected Block(Material material) {
        this.material = material;
        this.frictionFactor = material == ICE || material == PACKED_ICE || material == FROSTED_ICE ? 0.98F
                : material == BLUE_ICE ? 0.989F : material == SLIME_BLOCK ? 0.8F : 0.6F;
    }

    private static void strength(float value, Material... materials) {
        for (Material material : materials) {
            STRENGTH.put(material, value);
        }
    }

    private static void tool(Tool tool, boolean required, Material... materials) {
        for (Material material : materials) {
            TOOL.put(material, tool);
            if (required) {
                TOOL_REQUIRED.add(material);
            }
        }
    }

    private static void harvestLevel(int level, Material... materials) {
        for (Material material : materials) {
            HARVEST_LEVEL.put(material, level);
        }
    }

    /** The block of the material a world holds. */
    static Block of(Material material) {
        return BLOCKS.computeIfAbsent(material, Block::new);
    }

    public static Block getById(int id) {
        Material material = Material.getMaterial(id);
        return material == null ? null : of(material);
    }

    public IBlockData fromLegacyData(int data) {
        return new Data(this, data);
    }

    Material getMaterial() {
        return material;
    }

    /** The hardness: how long the block takes to break; below 0 it never breaks. Blocks not listed break like stone. */
    float strength() {
        Float value = STRENGTH.get(material);
        return value != null ? value : material.isSolid() ? 1.5F : 0F;
    }

    Tool tool() {
        return TOOL.getOrDefault(material, Tool.NONE);
    }

    boolean isToolRequired() {
        return TOOL_REQUIRED.contains(material);
    }

    /** The pickaxe tier needed to harvest the block: 0 wood or gold, 1 stone, 2 iron, 3 diamond. */
    int harvestLevel() {
        return HARVEST_LEVEL.getOrDefault(material, 0);
    }

    /** Whether a look or a reach can hit the block; liquids only when asked for and only as a source block. */
    public boolean a(IBlockData state, boolean hitIfLiquid) {
        if (material == AIR || material == CAVE_AIR || material == VOID_AIR) {
            return false;
        }
        return !LIQUIDS.contains(material) || hitIfLiquid && ((Data) state).data == 0;
    }

    /** Adds the block's collision boxes, put at the position, that overlap the box. */
    public void a(IBlockData state, World world, BlockPosition position, AxisAlignedBB box, List<AxisAlignedBB> boxes, Entity entity, boolean flag) {
        for (AxisAlignedBB local : collisionBoxes(((Data) state).data)) {
            AxisAlignedBB placed = local.a(position);
            if (placed.c(box)) {
                boxes.add(placed);
            }
        }
    }

    /** The outline in the block's own space; a whole block for most blocks, air and liquids included. */
    AxisAlignedBB outline(int data) {
        if (material == LONG_GRASS || material == DEAD_BUSH || material == SAPLING) {
            return box(0.1, 0, 0.1, 0.9, 0.8, 0.9);
        }
        if (material == YELLOW_FLOWER || material == RED_ROSE) {
            return box(0.3125, 0, 0.3125, 0.6875, 0.625, 0.6875);
        }
        if (material == BROWN_MUSHROOM || material == RED_MUSHROOM) {
            return box(0.3, 0, 0.3, 0.7, 0.4, 0.7);
        }
        if (material == CROPS || material == POTATO) {
            return box(0, 0, 0, 1, ((data & 7) + 1) * 0.125, 1);
        }
        if (material == TORCH) {
            return box(0.4, 0, 0.4, 0.6, 0.6, 0.6);
        }
        if (material == RAILS || material == POWERED_RAIL || material == DETECTOR_RAIL || material == ACTIVATOR_RAIL) {
            return box(0, 0, 0, 1, 0.125, 1);
        }
        if (material == TRIPWIRE) {
            return box(0, 0, 0, 1, 0.09375, 1);
        }
        if (material == STONE_BUTTON || material == WOOD_BUTTON) {
            return box(0.3125, 0, 0.375, 0.6875, 0.125, 0.625);
        }
        if (material == LEVER) {
            return box(0.25, 0, 0.25, 0.75, 0.6, 0.75);
        }
        if (PLATES.contains(material)) {
            return box(0.0625, 0, 0.0625, 0.9375, 0.0625, 0.9375);
        }
        if (material == SNOW) {
            return box(0, 0, 0, 1, ((data & 7) + 1) * 0.125, 1);
        }
        if (FENCES.contains(material)) {
            return box(0.375, 0, 0.375, 0.625, 1, 0.625);
        }
        if (material == COBBLE_WALL) {
            return box(0.25, 0, 0.25, 0.75, 1, 0.75);
        }
        if (GATES.contains(material)) {
            return (data & 1) == 0 ? box(0, 0, 0.375, 1, 1, 0.625) : box(0.375, 0, 0, 0.625, 1, 1);
        }
        if (material == SOUL_SAND || material == CAULDRON || STAIRS.contains(material)) {
            return box(0, 0, 0, 1, 1, 1);
        }
        if (material == CACTUS) {
            return box(0.0625, 0, 0.0625, 0.9375, 1, 0.9375);
        }
        List<AxisAlignedBB> boxes = collisionBoxes(data);
        return boxes.size() == 1 ? boxes.get(0) : box(0, 0, 0, 1, 1, 1);
    }

    /** The collision boxes in the block's own space: none for air, liquids and plants, several for stairs. */
    List<AxisAlignedBB> collisionBoxes(int data) {
        if (material == STEP || material == WOOD_STEP || material == STONE_SLAB2) {
            return one((data & 8) == 0 ? box(0, 0, 0, 1, 0.5, 1) : box(0, 0.5, 0, 1, 1, 1));
        }
        if (STAIRS.contains(material)) {
            boolean upsideDown = (data & 4) != 0;
            double halfBottom = upsideDown ? 0.5 : 0;
            double stepBottom = upsideDown ? 0 : 0.5;
            int facing = data & 3;
            AxisAlignedBB step = facing == 0 ? box(0.5, stepBottom, 0, 1, stepBottom + 0.5, 1)
                    : facing == 1 ? box(0, stepBottom, 0, 0.5, stepBottom + 0.5, 1)
                    : facing == 2 ? box(0, stepBottom, 0.5, 1, stepBottom + 0.5, 1)
                    : box(0, stepBottom, 0, 1, stepBottom + 0.5, 0.5);
            List<AxisAlignedBB> boxes = new ArrayList<>();
            boxes.add(box(0, halfBottom, 0, 1, halfBottom + 0.5, 1));
            boxes.add(step);
            return boxes;
        }
        if (material == CARPET) {
            return one(box(0, 0, 0, 1, 0.0625, 1));
        }
        if (material == SOIL || material == FARMLAND || material == GRASS_PATH || material == DIRT_PATH) {
            return one(box(0, 0, 0, 1, 0.9375, 1));
        }
        if (material == CHEST || material == TRAPPED_CHEST || material == ENDER_CHEST) {
            return one(box(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375));
        }
        if (material == ENCHANTMENT_TABLE) {
            return one(box(0, 0, 0, 1, 0.75, 1));
        }
        if (material == DAYLIGHT_DETECTOR) {
            return one(box(0, 0, 0, 1, 0.375, 1));
        }
        if (material == BED_BLOCK) {
            return one(box(0, 0, 0, 1, 0.5625, 1));
        }
        if (material == CAKE_BLOCK) {
            return one(box((1 + (data & 7) * 2) / 16.0, 0, 0.0625, 0.9375, 0.5, 0.9375));
        }
        if (material == SKULL) {
            return one(box(0.25, 0, 0.25, 0.75, 0.5, 0.75));
        }
        if (material == WATER_LILY || material == LILY_PAD) {
            return one(box(0.0625, 0, 0.0625, 0.9375, 0.09375, 0.9375));
        }
        if (material == LADDER) {
            int facing = data & 7;
            return one(facing == 3 ? box(0, 0, 0, 1, 1, 0.1875) : facing == 4 ? box(0.8125, 0, 0, 1, 1, 1)
                    : facing == 5 ? box(0, 0, 0, 0.1875, 1, 1) : box(0, 0, 0.8125, 1, 1, 1));
        }
        if (material == SNOW) {
            int layers = data & 7;
            return layers == 0 ? Collections.emptyList() : one(box(0, 0, 0, 1, layers * 0.125, 1));
        }
        if (material == SOUL_SAND) {
            return one(box(0, 0, 0, 1, 0.875, 1));
        }
        if (material == CACTUS) {
            return one(box(0.0625, 0, 0.0625, 0.9375, 0.9375, 0.9375));
        }
        if (FENCES.contains(material)) {
            return one(box(0.375, 0, 0.375, 0.625, 1.5, 0.625));
        }
        if (material == COBBLE_WALL) {
            return one(box(0.25, 0, 0.25, 0.75, 1.5, 0.75));
        }
        if (material == IRON_FENCE || material == THIN_GLASS || material == STAINED_GLASS_PANE) {
            return one(box(0.4375, 0, 0.4375, 0.5625, 1, 0.5625));
        }
        if (GATES.contains(material)) {
            if ((data & 4) != 0) {
                return Collections.emptyList();
            }
            return one((data & 1) == 0 ? box(0, 0, 0.375, 1, 1.5, 0.625) : box(0.375, 0, 0, 0.625, 1.5, 1));
        }
        if (material == TRAP_DOOR || material == IRON_TRAPDOOR) {
            if ((data & 4) == 0) {
                return one((data & 8) == 0 ? box(0, 0, 0, 1, 0.1875, 1) : box(0, 0.8125, 0, 1, 1, 1));
            }
            int facing = data & 3;
            return one(facing == 0 ? box(0, 0, 0.8125, 1, 1, 1) : facing == 1 ? box(0, 0, 0, 1, 1, 0.1875)
                    : facing == 2 ? box(0.8125, 0, 0, 1, 1, 1) : box(0, 0, 0, 0.1875, 1, 1));
        }
        if (material == ANVIL) {
            return one((data & 1) == 0 ? box(0.125, 0, 0, 0.875, 1, 1) : box(0, 0, 0.125, 1, 1, 0.875));
        }
        if (material == CAULDRON) {
            List<AxisAlignedBB> boxes = new ArrayList<>();
            boxes.add(box(0, 0, 0, 1, 0.3125, 1));
            boxes.add(box(0, 0, 0, 0.125, 1, 1));
            boxes.add(box(0, 0, 0, 1, 1, 0.125));
            boxes.add(box(0.875, 0, 0, 1, 1, 1));
            boxes.add(box(0, 0, 0.875, 1, 1, 1));
            return boxes;
        }
        if (!material.isSolid() || PLATES.contains(material)) {
            return Collections.emptyList();
        }
        return one(box(0, 0, 0, 1, 1, 1));
    }

    private static AxisAlignedBB box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new AxisAlignedBB(x1, y1, z1, x2, y2, z2);
    }

    private static List<AxisAlignedBB> one(AxisAlignedBB box) {
        return Collections.singletonList(box);
    }

    @Override
    public String toString() {
        return "Block{" + material + "}";
    }

    /** The block with its data value, as a world holds it. */
    static final class Data implements IBlockData {
        private final Block block;
        final int data;

        Data(Block block, int data) {
            this.block = block;
            this.data = data;
        }

        @Override
        public Block getBlock() {
            return block;
        }

        /** The player's digging speed over the hardness, divided by 30 when the held item harvests the block, else by 100. */
        @Override
        public float a(EntityHuman player, World world, BlockPosition position) {
            float hardness = block.strength();
            if (hardness < 0) {
                return 0;
            }
            return player.b(this) / hardness / (player.hasBlock(this) ? 30F : 100F);
        }

        @Override
        public AxisAlignedBB e(IBlockAccess world, BlockPosition position) {
            return block.outline(data);
        }
    }
}
