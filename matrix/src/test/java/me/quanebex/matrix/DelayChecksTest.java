package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DELAY checks: InventoryGuard. Bob is an operator and gets the alerts. */
class DelayChecksTest {
    @TempDir
    File folder;
    CraftServer server;

    @BeforeEach
    void start() {
        server = CraftServer.start(folder);
        server.console().run("@join Alice", "@join Bob", "op Bob");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private static boolean alerted(List<String> out) {
        return out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("§bDELAY"));
    }

    /** Switching to a slot, using its item and switching back within 5 ms is a machine's doing: flagged, the switch back refused. */
    @Test
    void switchUseAndSwitchBackAtOnceIsFlagged() throws InterruptedException {
        // The three actions must fall within 5 ms of each other; a busy machine may stretch one try past that.
        List<String> out = List.of();
        for (int attempt = 0; attempt < 5 && !alerted(out); attempt++) {
            Thread.sleep(20);
            out = server.console().run("@Alice slot 1", "@Alice use", "@Alice slot 0", "@wait 1");
        }
        assertTrue(alerted(out), out::toString);
        assertEquals(1, server.getPlayerExact("Alice").getInventory().getHeldItemSlot());

        Thread.sleep(20);
        out = server.console().run("@Alice slot 0", "@wait 1");
        assertFalse(alerted(out), out::toString);
        assertEquals(0, server.getPlayerExact("Alice").getInventory().getHeldItemSlot());
    }
}
