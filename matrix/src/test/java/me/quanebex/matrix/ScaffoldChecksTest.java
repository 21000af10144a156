package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SCAFFOLD checks: Alice builds a pillar under herself. Bob gets the alerts. */
class ScaffoldChecksTest {
    @TempDir
    File folder;
    CraftServer server;

    @BeforeEach
    void start() {
        server = CraftServer.start(folder);
        server.console().run("@join Alice", "@join Bob", "op Bob", "@Alice hold DIRT 64");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Seven blocks, each placed under her feet at the top of a jump, faster than a block each 0.3 s on average. */
    @Test
    void towerCheckFlagsAPillarBuiltTooFast() {
        List<String> lines = new ArrayList<>();
        for (int y = 4; y < 11; y++) {
            lines.add("@Alice move 0.5 " + (y + 1.1) + " 0.5 air");
            lines.add("@Alice place 0 " + y + " 0");
        }
        lines.add("@wait 1");
        List<String> out = server.console().run(lines.toArray(new String[0]));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("§bSCAFFOLD §8(§7$-28568")), out::toString);
    }
}
