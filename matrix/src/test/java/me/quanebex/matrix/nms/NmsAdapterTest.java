package me.quanebex.matrix.nms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.quanebex.matrix.BoundingBox2;
import me.quanebex.matrix.BoxType;
import me.quanebex.matrix.api.exception.UnknowMinecraftVersionException;
import me.quanebex.matrix.nms.versions.v1_12_r1.NMS_V1_12_R1;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stand-in server is 1.12 (v1_12_R1). NMSManager picks the adapter by comparing that version with its hidden
 * strings, which never match, so these tests take the v1_12_R1 adapter as the manager would after choosing it.
 */
class NmsAdapterTest {
    @TempDir
    static File folder;
    static CraftServer server;
    static World world;
    static Player alice;
    static final NMSVisitor visitor = new NMS_V1_12_R1();

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
        server.console().run("@join Alice");
        world = server.getWorld("world");
        alice = server.getPlayerExact("Alice");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static double[] bounds(BoundingBox2 box) {
        return new double[] {box.getMinX(), box.getMinY(), box.getMinZ(), box.getMaxX(), box.getMaxY(), box.getMaxZ()};
    }

    private static Block block(int x, int y, int z, Material type, int data) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        block.setData((byte) data);
        return block;
    }

    @Test
    void managerFindsNoAdapterForTheHiddenVersionNames() {
        UnknowMinecraftVersionException error = assertThrows(UnknowMinecraftVersionException.class, () -> new NMSManager().load());
        assertEquals("$-2694v1_12_R1", error.getMessage());
    }

    @Test
    void collisionBoxesComeFromTheBlockType() {
        BoundingBox2[] grass = visitor.getBlockShape(world.getBlockAt(5, 3, 5), BoxType.COLLISION);
        assertEquals(1, grass.length);
        assertArrayEquals(new double[] {5, 3, 5, 6, 4, 6}, bounds(grass[0]));
        BoundingBox2[] topSlab = visitor.getBlockShape(block(6, 4, 5, Material.STEP, 8), BoxType.COLLISION);
        assertArrayEquals(new double[] {6, 4.5, 5, 7, 5, 6}, bounds(topSlab[0]));
        // stairs rising to the east: the bottom half and the step above it
        BoundingBox2[] stairs = visitor.getBlockShape(block(7, 4, 5, Material.COBBLESTONE_STAIRS, 0), BoxType.COLLISION);
        assertEquals(2, stairs.length);
        assertArrayEquals(new double[] {7, 4, 5, 8, 4.5, 6}, bounds(stairs[0]));
        assertArrayEquals(new double[] {7.5, 4.5, 5, 8, 5, 6}, bounds(stairs[1]));
        Block flower = block(8, 4, 5, Material.RED_ROSE, 0);
        assertEquals(0, visitor.getBlockShape(flower, BoxType.COLLISION).length);
        assertArrayEquals(new double[] {8.3125, 4, 5.3125, 8.6875, 4.625, 5.6875}, bounds(visitor.getBlockShape(flower, BoxType.INTERACT)[0]));
        assertArrayEquals(new double[] {9.0625, 4, 5.0625, 9.9375, 4.875, 5.9375}, bounds(visitor.getBlockBoundingBox(block(9, 4, 5, Material.CHEST, 0))));
        assertEquals(0.98F, visitor.getFrictionFactor(block(10, 3, 5, Material.ICE, 0)));
        assertEquals(0.6F, visitor.getFrictionFactor(world.getBlockAt(11, 3, 5)));
    }

    @Test
    void blockInAnUnloadedChunkHasNoShape() {
        assertEquals(0, visitor.getBlockShape(world.getBlockAt(60 * 16, 3, 60 * 16), BoxType.COLLISION).length);
    }

    @Test
    void blockInAnUnloadedChunkHasTheDefaultFriction() {
        assertEquals(0.6F, visitor.getFrictionFactor(world.getBlockAt(61 * 16, 3, 61 * 16)));
    }

    @Test
    void speedFollowsWalkSpeedAndEffects() {
        assertEquals(0.1F, visitor.getMovementSpeedAttributeValue(alice), 1e-6);
        alice.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1));
        assertEquals(0.14F, visitor.getMovementSpeedAttributeValue(alice), 1e-6);
        alice.setWalkSpeed(0.4F);
        assertEquals(0.28F, visitor.getMovementSpeedAttributeValue(alice), 1e-6);
        alice.removePotionEffect(PotionEffectType.SPEED);
        alice.setWalkSpeed(0.2F);
    }

    @Test
    void breakingSpeedHitboxItemUseAndChunks() {
        Block stone = block(0, 2, 3, Material.STONE, 0);
        assertEquals(1 / 1.5F / 100, visitor.getBlockDamage(alice, stone), 1e-6);
        server.console().run("@Alice hold DIAMOND_PICKAXE");
        assertEquals(8 / 1.5F / 30, visitor.getBlockDamage(alice, stone), 1e-6);
        assertEquals(0, visitor.getBlockDamage(alice, world.getBlockAt(0, 0, 0)));

        double x = alice.getLocation().getX();
        double z = alice.getLocation().getZ();
        assertArrayEquals(new double[] {x - 0.3, 4, z - 0.3, x + 0.3, 5.8, z + 0.3}, bounds(visitor.getEntityHitbox(alice)), 1e-9);
        server.console().run("@Alice move 0.5 6 0.5 air");
        assertFalse(visitor.isOnGround(alice));

        server.console().run("@Alice hold BREAD", "@Alice use");
        assertTrue(visitor.isHandRaised(alice));
        visitor.cleanUsingItems(alice);
        assertFalse(visitor.isHandRaised(alice));
        assertTrue(visitor.isSlowdownItem(new ItemStack(Material.BREAD)));
        assertFalse(visitor.isSlowdownItem(new ItemStack(Material.STONE)));
        assertEquals(72000, visitor.getItemConsumeRequireTicks(new ItemStack(Material.BOW)));

        assertTrue(visitor.isChunkLoaded(world, 0, 0));
        assertFalse(visitor.isChunkLoaded(world, 40, 40));
        block(40 * 16, 10, 40 * 16, Material.STONE, 0);
        assertTrue(visitor.isChunkLoaded(world, 40, 40));
    }
}
