package ru.rendavik.universalmines.mines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MineManagerTest {
    @TempDir
    static File folder;
    static CraftServer server;

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static Location at(int x) {
        return new Location(server.getWorld("world"), x, 10, 0);
    }

    @Test
    void addBlockKeepsOneUpdaterPerLocationAndStartsIt() {
        MineBlock stone = new MineBlock(Material.STONE, 2);
        MineManager.addBlock(at(1), stone);
        MineBlockUpdate updater = MineManager.getBlock(at(1));

        // while it runs, the same updater stays; the scheduler refuses to start it a second time
        assertThrows(IllegalStateException.class, () -> MineManager.addBlock(at(1), stone));
        assertSame(updater, MineManager.getBlock(at(1)));

        server.console().run("@wait 10");
        assertEquals(Material.AIR, at(1).getBlock().getType());
        server.console().run("@wait 20");
        assertEquals(Material.STONE, at(1).getBlock().getType());
        assertTrue(updater.isCancelled());

        MineManager.addBlock(at(1), stone);
        assertNotSame(updater, MineManager.getBlock(at(1)));
    }

    @Test
    void getBlocksReturnsACopy() {
        MineManager.addBlock(at(2), new MineBlock(Material.COAL_ORE, 100));
        List<MineBlockUpdate> blocks = MineManager.getBlocks();
        assertTrue(blocks.contains(MineManager.getBlock(at(2))));
        blocks.clear();
        assertFalse(MineManager.getBlocks().isEmpty());
    }

    @Test
    void resetResetsEveryUpdater() {
        MineManager.addBlock(at(3), new MineBlock(Material.GOLD_ORE, 100));
        MineManager.addBlock(at(4), new MineBlock(Material.COAL_ORE, 100));
        MineManager.reset();
        assertEquals(Material.GOLD_ORE, at(3).getBlock().getType());
        assertEquals(Material.COAL_ORE, at(4).getBlock().getType());
        assertTrue(MineManager.getBlock(at(3)).isCancelled() && MineManager.getBlock(at(4)).isCancelled());
    }
}
