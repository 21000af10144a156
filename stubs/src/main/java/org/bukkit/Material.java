// Stand-in for the Bukkit API (org.bukkit.Material): the kinds of block and item the code names, with the
// numeric ids of the 1.12 server that the stand-in presents (-1 for names only newer servers know).
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    ACACIA_DOOR_ITEM(430, 64, false, false),
    ACACIA_FENCE(192),
    ACACIA_FENCE_GATE(187),
    ACACIA_STAIRS(163),
    ACTIVATOR_RAIL(157, 64, true, false),
    AIR(0, 64, true, false),
    ANVIL(145),
    APPLE(260, 64, false, false),
    ARMOR_STAND(416, 16, false, false),
    ARROW(262, 64, false, false),
    BAKED_POTATO(393, 64, false, false),
    BAMBOO(-1),
    BANNER(425, 16, false, false),
    BARRIER(166),
    BEACON(138),
    BED(355, 1, false, false),
    BEDROCK(7),
    BED_BLOCK(26),
    BIRCH_DOOR_ITEM(428, 64, false, false),
    BIRCH_FENCE(189),
    BIRCH_FENCE_GATE(184),
    BIRCH_WOOD_STAIRS(135),
    BLAZE_POWDER(377, 64, false, false),
    BLAZE_ROD(369, 64, false, false),
    BLUE_ICE(-1),
    BOAT(333, 1, false, false),
    BOOK(340, 64, false, false),
    BOOKSHELF(47),
    BOOK_AND_QUILL(386, 1, false, false),
    BOW(261, 1, false, false),
    BOWL(281, 64, false, false),
    BREAD(297, 64, false, false),
    BREWING_STAND_ITEM(379, 64, false, false),
    BRICK(45),
    BRICK_STAIRS(108),
    BROWN_MUSHROOM(39, 64, true, false),
    BUBBLE_COLUMN(-1, 64, true, false),
    BUCKET(325, 16, false, false),
    CACTUS(81),
    CAKE(354, 1, false, false),
    CAKE_BLOCK(92),
    CARPET(171),
    CARROT_ITEM(391, 64, false, false),
    CARROT_STICK(398, 1, false, false),
    CAULDRON(118),
    CAVE_AIR(-1, 64, true, false),
    CAVE_VINES(-1, 64, true, false),
    CAVE_VINES_PLANT(-1, 64, true, false),
    CHAINMAIL_BOOTS(305, 1, false, false),
    CHAINMAIL_CHESTPLATE(303, 1, false, false),
    CHAINMAIL_HELMET(302, 1, false, false),
    CHAINMAIL_LEGGINGS(304, 1, false, false),
    CHEST(54),
    CLAY(82),
    COAL(263, 64, false, false),
    COAL_BLOCK(173),
    COAL_ORE(16),
    COBBLESTONE(4),
    COBBLESTONE_STAIRS(67),
    COBBLE_WALL(139),
    COBWEB(-1, 64, true, false),
    COMMAND(137),
    COMMAND_MINECART(422, 1, false, false),
    COMPASS(345, 64, false, false),
    COOKED_BEEF(364, 64, false, false),
    COOKED_CHICKEN(366, 64, false, false),
    COOKED_FISH(350, 64, false, false),
    CROPS(59, 64, true, false),
    DAYLIGHT_DETECTOR(151),
    DEAD_BUSH(32, 64, true, false),
    DETECTOR_RAIL(28, 64, true, false),
    DIAMOND(264, 64, false, false),
    DIAMOND_AXE(279, 1, false, false),
    DIAMOND_BLOCK(57),
    DIAMOND_BOOTS(313, 1, false, false),
    DIAMOND_CHESTPLATE(311, 1, false, false),
    DIAMOND_HELMET(310, 1, false, false),
    DIAMOND_HOE(293, 1, false, false),
    DIAMOND_LEGGINGS(312, 1, false, false),
    DIAMOND_ORE(56),
    DIAMOND_PICKAXE(278, 1, false, false),
    DIAMOND_SPADE(277, 1, false, false),
    DIAMOND_SWORD(276, 1, false, false),
    DIODE(356, 64, false, false),
    DIRT(3),
    DIRT_PATH(-1),
    DISPENSER(23),
    DOUBLE_PLANT(175, 64, true, false),
    DRAGON_EGG(122),
    DROPPER(158),
    EGG(344, 16, false, false),
    ELYTRA(443, 1, false, false),
    EMERALD(388, 64, false, false),
    EMERALD_BLOCK(133),
    EMERALD_ORE(129),
    EMPTY_MAP(395, 64, false, false),
    ENCHANTED_BOOK(403, 1, false, false),
    ENCHANTMENT_TABLE(116),
    ENDER_CHEST(130),
    ENDER_PEARL(368, 16, false, false),
    ENDER_STONE(121),
    EXPLOSIVE_MINECART(407, 1, false, false),
    EXP_BOTTLE(384, 64, false, false),
    EYE_OF_ENDER(381, 64, false, false),
    FARMLAND(-1),
    FEATHER(288, 64, false, false),
    FENCE(85),
    FENCE_GATE(107),
    FIREBALL(385, 64, false, false),
    FIREWORK(401, 64, false, false),
    FIREWORK_CHARGE(402, 64, false, false),
    FISHING_ROD(346, 1, false, false),
    FLINT(318, 64, false, false),
    FLINT_AND_STEEL(259, 1, false, false),
    FLOWER_POT_ITEM(390, 64, false, false),
    FROSTED_ICE(212),
    FURNACE(61),
    GHAST_TEAR(370, 64, false, false),
    GLASS(20),
    GLOWSTONE(89),
    GLOWSTONE_DUST(348, 64, false, false),
    GOLDEN_APPLE(322, 64, false, false),
    GOLDEN_CARROT(396, 64, false, false),
    GOLD_AXE(286, 1, false, false),
    GOLD_BARDING(418, 1, false, false),
    GOLD_BLOCK(41),
    GOLD_BOOTS(317, 1, false, false),
    GOLD_CHESTPLATE(315, 1, false, false),
    GOLD_HELMET(314, 1, false, false),
    GOLD_HOE(294, 1, false, false),
    GOLD_INGOT(266, 64, false, false),
    GOLD_LEGGINGS(316, 1, false, false),
    GOLD_NUGGET(371, 64, false, false),
    GOLD_ORE(14),
    GOLD_PICKAXE(285, 1, false, false),
    GOLD_PLATE(147),
    GOLD_RECORD(2256, 1, false, false),
    GOLD_SPADE(284, 1, false, false),
    GOLD_SWORD(283, 1, false, false),
    GRASS(2),
    GRASS_PATH(208),
    GRAVEL(13),
    GREEN_RECORD(2257, 1, false, false),
    GRILLED_PORK(320, 64, false, false),
    HAY_BLOCK(170),
    HONEY_BLOCK(-1),
    HOPPER(154),
    HOPPER_MINECART(408, 1, false, false),
    HUGE_MUSHROOM_1(99),
    HUGE_MUSHROOM_2(100),
    ICE(79),
    INK_SACK(351, 64, false, false),
    IRON_AXE(258, 1, false, false),
    IRON_BARDING(417, 1, false, false),
    IRON_BLOCK(42),
    IRON_BOOTS(309, 1, false, false),
    IRON_CHESTPLATE(307, 1, false, false),
    IRON_DOOR(71),
    IRON_FENCE(101),
    IRON_HELMET(306, 1, false, false),
    IRON_HOE(292, 1, false, false),
    IRON_INGOT(265, 64, false, false),
    IRON_LEGGINGS(308, 1, false, false),
    IRON_ORE(15),
    IRON_PICKAXE(257, 1, false, false),
    IRON_PLATE(148),
    IRON_SPADE(256, 1, false, false),
    IRON_SWORD(267, 1, false, false),
    IRON_TRAPDOOR(167),
    ITEM_FRAME(389, 64, false, false),
    JACK_O_LANTERN(91),
    JUKEBOX(84),
    JUNGLE_DOOR_ITEM(429, 64, false, false),
    JUNGLE_FENCE(190),
    JUNGLE_FENCE_GATE(185),
    JUNGLE_WOOD_STAIRS(136),
    KELP(-1, 64, true, false),
    KELP_PLANT(-1, 64, true, false),
    LADDER(65, 64, true, false),
    LANTERN(-1),
    LAPIS_BLOCK(22),
    LAPIS_ORE(21),
    LAVA(10, 64, true, false),
    LAVA_BUCKET(327, 1, false, false),
    LEASH(420, 64, false, false),
    LEATHER(334, 64, false, false),
    LEATHER_BOOTS(301, 1, false, false),
    LEATHER_CHESTPLATE(299, 1, false, false),
    LEATHER_HELMET(298, 1, false, false),
    LEATHER_LEGGINGS(300, 1, false, false),
    LEAVES(18),
    LEAVES_2(161),
    LEVER(69, 64, true, false),
    LILY_PAD(-1),
    LINGERING_POTION(441, 1, false, false),
    LOG(17),
    LOG_2(162),
    LONG_GRASS(31, 64, true, false),
    MAP(358, 1, false, false),
    MELON(360, 64, false, false),
    MELON_SEEDS(362, 64, false, false),
    MILK_BUCKET(335, 1, false, false),
    MINECART(328, 1, false, false),
    MOB_SPAWNER(52),
    MONSTER_EGG(383, 64, false, false),
    MOSSY_COBBLESTONE(48),
    MOVING_PISTON(-1, 64, true, false),
    MUSHROOM_SOUP(282, 1, false, false),
    MUTTON(423, 64, false, false),
    MYCEL(110),
    NAME_TAG(421, 64, false, false),
    NETHERRACK(87),
    NETHER_BRICK(112),
    NETHER_BRICK_STAIRS(114),
    NETHER_FENCE(113),
    NETHER_STALK(372, 64, false, false),
    NETHER_STAR(399, 64, false, false),
    NETHER_WART_BLOCK(214),
    NOTE_BLOCK(25),
    OBSIDIAN(49),
    PACKED_ICE(174),
    PAINTING(321, 64, false, false),
    PAPER(339, 64, false, false),
    PISTON_BASE(33),
    PISTON_HEAD(-1),
    POISONOUS_POTATO(394, 64, false, false),
    PORK(319, 64, false, false),
    PORTAL(90, 64, true, false),
    POTATO(142),
    POTION(373, 1, false, false),
    POWDER_SNOW(-1, 64, true, false),
    POWERED_MINECART(343, 1, false, false),
    POWERED_RAIL(27, 64, true, false),
    PRISMARINE(168),
    PRISMARINE_SHARD(409, 64, false, false),
    PUMPKIN(86),
    PUMPKIN_PIE(400, 64, false, false),
    PUMPKIN_SEEDS(361, 64, false, false),
    QUARTZ(406, 64, false, false),
    QUARTZ_BLOCK(155),
    QUARTZ_ORE(153),
    QUARTZ_STAIRS(156),
    RABBIT(411, 64, false, false),
    RABBIT_FOOT(414, 64, false, false),
    RABBIT_HIDE(415, 64, false, false),
    RABBIT_STEW(413, 1, false, false),
    RAILS(66, 64, true, false),
    RAW_BEEF(363, 64, false, false),
    RAW_CHICKEN(365, 64, false, false),
    RAW_FISH(349, 64, false, false),
    RECORD_10(2265, 1, false, false),
    RECORD_11(2266, 1, false, false),
    RECORD_12(2267, 1, false, false),
    RECORD_3(2258, 1, false, false),
    RECORD_4(2259, 1, false, false),
    RECORD_5(2260, 1, false, false),
    RECORD_6(2261, 1, false, false),
    RECORD_7(2262, 1, false, false),
    RECORD_8(2263, 1, false, false),
    RECORD_9(2264, 1, false, false),
    REDSTONE(331, 64, false, false),
    REDSTONE_BLOCK(152),
    REDSTONE_COMPARATOR(404, 64, false, false),
    REDSTONE_ORE(73),
    RED_MUSHROOM(40, 64, true, false),
    RED_ROSE(38, 64, true, false),
    RED_SANDSTONE(179),
    RED_SANDSTONE_STAIRS(180),
    ROTTEN_FLESH(367, 64, false, false),
    SADDLE(329, 1, false, false),
    SAND(12),
    SANDSTONE(24),
    SANDSTONE_STAIRS(128),
    SAPLING(6, 64, true, false),
    SCAFFOLDING(-1),
    SEAGRASS(-1, 64, true, false),
    SEA_LANTERN(169),
    SEEDS(295, 64, false, false),
    SHEARS(359, 1, false, false),
    SIGN(323, 16, false, false),
    SKULL(144),
    SKULL_ITEM(397, 64, false, false),
    SLIME_BALL(341, 64, false, false),
    SLIME_BLOCK(165),
    SMOOTH_BRICK(98),
    SMOOTH_STAIRS(109),
    SNOW(78, 64, true, false),
    SNOW_BALL(332, 16, false, false),
    SNOW_BLOCK(80),
    SOIL(60),
    SOUL_LANTERN(-1),
    SOUL_SAND(88),
    SPECKLED_MELON(382, 64, false, false),
    SPIDER_EYE(375, 64, false, false),
    SPLASH_POTION(438, 1, false, false),
    SPONGE(19),
    SPRUCE_DOOR_ITEM(427, 64, false, false),
    SPRUCE_FENCE(188),
    SPRUCE_FENCE_GATE(183),
    SPRUCE_WOOD_STAIRS(134),
    STAINED_CLAY(159),
    STAINED_GLASS(95),
    STAINED_GLASS_PANE(160),
    STATIONARY_LAVA(11, 64, true, false),
    STATIONARY_WATER(9, 64, true, false),
    STEP(44),
    STICK(280, 64, false, false),
    STONE(1),
    STONE_AXE(275, 1, false, false),
    STONE_BUTTON(77, 64, true, false),
    STONE_HOE(291, 1, false, false),
    STONE_PICKAXE(274, 1, false, false),
    STONE_PLATE(70),
    STONE_SLAB2(182),
    STONE_SPADE(273, 1, false, false),
    STONE_SWORD(272, 1, false, false),
    STORAGE_MINECART(342, 1, false, false),
    STRING(287, 64, false, false),
    SUGAR(353, 64, false, false),
    SUGAR_CANE(338, 64, false, false),
    SULPHUR(289, 64, false, false),
    SWEET_BERRY_BUSH(-1, 64, true, false),
    TALL_SEAGRASS(-1, 64, true, false),
    THIN_GLASS(102),
    TNT(46),
    TORCH(50, 64, true, false),
    TRAPPED_CHEST(146),
    TRAP_DOOR(96),
    TRIPWIRE(132, 64, true, false),
    TWISTING_VINES(-1, 64, true, false),
    TWISTING_VINES_PLANT(-1, 64, true, false),
    VINE(106, 64, true, false),
    VOID_AIR(-1, 64, true, false),
    WATCH(347, 64, false, false),
    WATER(8, 64, true, false),
    WATER_BUCKET(326, 1, false, false),
    WATER_LILY(111),
    WEB(30, 64, true, false),
    WEEPING_VINES(-1, 64, true, false),
    WEEPING_VINES_PLANT(-1, 64, true, false),
    WHEAT(296, 64, false, false),
    WOOD(5),
    WOOD_AXE(271, 1, false, false),
    WOOD_BUTTON(143, 64, true, false),
    WOOD_DOOR(324, 64, false, false),
    WOOD_HOE(290, 1, false, false),
    WOOD_PICKAXE(270, 1, false, false),
    WOOD_PLATE(72),
    WOOD_SPADE(269, 1, false, false),
    WOOD_STAIRS(53),
    WOOD_STEP(126),
    WOOD_SWORD(268, 1, false, false),
    WOOL(35),
    WORKBENCH(58),
    WRITTEN_BOOK(387, 1, false, false),
    YELLOW_FLOWER(37, 64, true, false);

    private static final Map<Integer, Material> BY_ID = new HashMap<>();
    /** The block and item kinds by numeric id, as Bukkit keeps them. */
    private static final Material[] byId = byIdTable();

    static {
        for (Material material : values()) {
            if (material.id >= 0) {
                BY_ID.put(material.id, material);
            }
        }
    }

    private final int id;
    private final int maxStack;
    private final boolean block;
    private final boolean solid;

    Material(int id) {
        this(id, 64);
    }

    Material(int id, int maxStack) {
        this(id, maxStack, id < 256, true);
    }

    Material(int id, int maxStack, boolean block, boolean solid) {
        this.id = id;
        this.maxStack = maxStack;
        this.block = block;
        this.solid = solid;
    }

    private static Material[] byIdTable() {
        int size = 0;
        for (Material material : values()) {
            size = Math.max(size, material.id + 1);
        }
        Material[] table = new Material[size];
        for (Material material : values()) {
            if (material.id >= 0) {
                table[material.id] = material;
            }
        }
        return table;
    }

    @Deprecated
    public int getId() {
        return id;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isSolid() {
        return solid;
    }

    @Deprecated
    public static Material getMaterial(int id) {
        return BY_ID.get(id);
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return getMaterial(Integer.parseInt(filtered));
        } catch (NumberFormatException e) {
            return getMaterial(filtered.startsWith("MINECRAFT") ? filtered.substring(9) : filtered);
        }
    }
}
