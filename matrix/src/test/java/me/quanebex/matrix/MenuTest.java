package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A menu page on the plug-in's InventoryMenu (the code ships none, so the test writes one): Matrix's menu manager
 * refreshes it, hands it its owner's clicks with the items kept in place, and drops it once closed.
 */
class MenuTest {
    @TempDir
    File folder;
    CraftServer server;

    @BeforeEach
    void start() {
        server = CraftServer.start(folder);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void theOwnersClicksReachTheMenuAndItRefreshesUntilClosed() {
        server.console().run("@join Alice");
        Player alice = server.getPlayerExact("Alice");
        int[] refreshes = {0};
        InventoryMenu menu = new InventoryMenu(alice, "&aChecks", 9) {
            @Override
            public void update() {
                getInventory().setItem(3, new ItemStack(Material.DIAMOND, ++refreshes[0]));
            }

            @Override
            public void handleClick(int slot) {
                getOwner().sendMessage("clicked " + slot);
            }
        };
        menu.open();

        List<String> out = server.console().run("@wait 10", "@Alice click 3");
        assertTrue(out.contains("[to Alice] clicked 3"), out::toString);
        assertEquals(Material.DIAMOND, menu.getInventory().getItem(3).getType());
        assertEquals(Material.AIR, alice.getItemOnCursor().getType());

        server.console().run("@Alice close");
        int refreshed = refreshes[0];
        server.console().run("@wait 20");
        assertEquals(refreshed, refreshes[0]);
    }
}
