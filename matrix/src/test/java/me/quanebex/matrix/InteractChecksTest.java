package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The INTERACT checks: Alice right-clicks ground blocks a few blocks away. Bob gets the alerts. */
class InteractChecksTest {
    @TempDir
    File folder;
    CraftServer server;

    @BeforeEach
    void start() {
        server = CraftServer.start(folder);
        // The checks' tick task starts a second after the plug-in
        server.console().run("@join Alice", "@join Bob", "op Bob", "@wait 20");
        KillAuraChecksTest.useAdapter();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Alice, looking with the given yaw and pitch, right-clicks the grass at 0 3 4 twice. */
    private List<String> clickTwice(float yaw, float pitch) {
        return server.console().run("@Alice move 0.5 4 0.5 " + yaw + " " + pitch + " ground", "@Alice interact 0 3 4", "@wait 3",
                "@Alice interact 0 3 4", "@wait 4");
    }

    /** A block clicked out of the line of sight, more than three blocks from the eyes: flagged the second time. */
    @Test
    void reachCheckFlagsClicksOnBlocksNotLookedAt() {
        List<String> out = clickTwice(90, 0);
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("§bINTERACT §8(§7$23546")), out::toString);
    }

    @Test
    void reachCheckLetsClicksOnTheBlockLookedAtPass() {
        List<String> out = clickTwice(0, 22);
        assertFalse(out.stream().anyMatch(line -> line.contains("§bINTERACT")), out::toString);
    }
}
