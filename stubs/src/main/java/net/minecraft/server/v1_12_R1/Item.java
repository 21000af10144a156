// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.Item): a kind of item, made from its Bukkit
// material: how it is used (food, drink, bow) and how fast it breaks blocks (tools by kind and tier).
package net.minecraft.server.v1_12_R1;

import static org.bukkit.Material.*;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

public class Item {
    private static final Map<Material, Item> ITEMS = new ConcurrentHashMap<>();
    private static final Set<Material> FOODS = EnumSet.of(APPLE, BAKED_POTATO, BREAD, CARROT_ITEM, COOKED_BEEF, COOKED_CHICKEN,
            COOKED_FISH, GOLDEN_APPLE, GOLDEN_CARROT, GRILLED_PORK, MELON, MUSHROOM_SOUP, MUTTON, POISONOUS_POTATO, PORK, PUMPKIN_PIE,
            RABBIT, RABBIT_STEW, RAW_BEEF, RAW_CHICKEN, RAW_FISH, ROTTEN_FLESH, SPIDER_EYE);
    private static final Set<Material> DRINKS = EnumSet.of(MILK_BUCKET, POTION);
    /** Blocks a sword cuts faster: plants, leaves and gourds. */
    private static final Set<Material> SWORD_BLOCKS = EnumSet.of(JACK_O_LANTERN, LEAVES, LEAVES_2, PUMPKIN, VINE);

    private final Material material;

    protected Item(Material material) {
        this.material = material;
    }

    static Item of(Material material) {
        return ITEMS.computeIfAbsent(material, Item::new);
    }

    /** How the item shows while it is used. */
    public EnumAnimation f(ItemStack stack) {
        return FOODS.contains(material) ? EnumAnimation.EAT : DRINKS.contains(material) ? EnumAnimation.DRINK
                : material == BOW ? EnumAnimation.BOW : EnumAnimation.NONE;
    }

    /** The ticks the item takes to use: 32 to eat or drink, as long as held for a bow, 0 when it is not used. */
    public int e(ItemStack stack) {
        return FOODS.contains(material) || DRINKS.contains(material) ? 32 : material == BOW ? 72000 : 0;
    }

    /** How fast the item breaks the block: its tier's speed with the block's tool, 15 for a sword or shears in cobweb, else 1. */
    public float getDestroySpeed(ItemStack stack, IBlockData state) {
        Block block = state.getBlock();
        Material type = block.getMaterial();
        String name = material.name();
        if (material == SHEARS) {
            return type == WEB || type == COBWEB || type == LEAVES || type == LEAVES_2 ? 15F : type == WOOL ? 5F : 1F;
        }
        if (name.endsWith("_SWORD")) {
            return type == WEB || type == COBWEB ? 15F : SWORD_BLOCKS.contains(type) ? 1.5F : 1F;
        }
        return tool() != Block.Tool.NONE && tool() == block.tool() ? tierSpeed() : 1F;
    }

    /** Whether the item harvests a block that needs a tool: a pickaxe of the block's tier, a spade in snow, a sword or shears in cobweb. */
    public boolean canDestroySpecialBlock(IBlockData state) {
        Block block = state.getBlock();
        Material type = block.getMaterial();
        if (type == WEB || type == COBWEB) {
            return material == SHEARS || material.name().endsWith("_SWORD");
        }
        return tool() == block.tool() && (tool() != Block.Tool.PICKAXE || tierLevel() >= block.harvestLevel());
    }

    private Block.Tool tool() {
        String name = material.name();
        return name.endsWith("_PICKAXE") ? Block.Tool.PICKAXE : name.endsWith("_AXE") ? Block.Tool.AXE
                : name.endsWith("_SPADE") ? Block.Tool.SPADE : Block.Tool.NONE;
    }

    private float tierSpeed() {
        String name = material.name();
        return name.startsWith("WOOD_") ? 2F : name.startsWith("STONE_") ? 4F : name.startsWith("IRON_") ? 6F
                : name.startsWith("DIAMOND_") ? 8F : name.startsWith("GOLD_") ? 12F : 1F;
    }

    private int tierLevel() {
        String name = material.name();
        return name.startsWith("STONE_") ? 1 : name.startsWith("IRON_") ? 2 : name.startsWith("DIAMOND_") ? 3 : 0;
    }
}
