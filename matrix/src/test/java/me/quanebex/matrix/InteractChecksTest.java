package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import me.quanebex.matrix.nms.NMSManager;
import me.quanebex.matrix.nms.versions.v1_12_r1.NMS_V1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The INTERACT check on the 012 base (InteractCheck, in the check list where the 016 list has InteractReachCheck): a
 * right click on a block the player does not look at, or looks at through another block, is flagged once the misses
 * add up to 2. The click is judged on the player's next move.
 */
class InteractChecksTest {
    @TempDir
    File folder;
    CraftServer server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        server = CraftServer.start(folder);
        // The version adapter, as NMSManager would install it for a 1.12 server (its names are hidden in the stand-in)
        Field visitor = NMSManager.class.getDeclaredField("visitor");
        visitor.setAccessible(true);
        visitor.set(Matrix.getInstance().getNmsManager(), new NMS_V1_12_R1());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void clickingABlockOutOfSightIsFlagged() {
        List<String> out = server.console().run("@join Alice", "@join Bob", "op Bob", "@Alice move 0.5 4 0.5 0 0 ground",
                "@Alice interact 10 3 0", "@Alice move 0.5 4 0.5 0 0 ground", "@Alice interact 10 3 0", "@Alice move 0.5 4 0.5 0 0 ground", "@wait 2");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("INTERACT")), out::toString);
    }

    @Test
    void clickingTheBlockLookedAtIsNot() {
        List<String> out = server.console().run("@join Alice", "@join Bob", "op Bob", "@Alice move 0.5 4 0.5 0 18 ground",
                "@Alice interact 0 3 5", "@Alice move 0.5 4 0.5 0 18 ground", "@Alice interact 0 3 5", "@Alice move 0.5 4 0.5 0 18 ground", "@wait 2");
        assertFalse(out.stream().anyMatch(line -> line.contains("INTERACT")), out::toString);
    }
}
