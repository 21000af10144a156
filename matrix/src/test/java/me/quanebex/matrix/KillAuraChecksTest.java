package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The KILLAURA checks. Alice fights Bob, an operator who gets the alerts. */
class KillAuraChecksTest {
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

    /** Alice attacks Bob three times while turning by the given yaw and pitch steps, then 100 ticks pass (the check looks at the turns of every 46 ticks). */
    private List<String> fightTurning(float yawStep, float pitchStep) {
        List<String> lines = new ArrayList<>();
        float yaw = 0;
        float pitch = 0;
        for (int i = 0; i < 12; i++) {
            yaw += yawStep * (1 + i % 2);
            pitch += pitchStep * (1 + i % 2);
            lines.add("@Alice move 0.5 4 0.5 " + yaw + " " + pitch + " ground");
            if (i % 4 == 0) {
                lines.add("@Alice attack Bob");
            }
        }
        lines.add("@wait 100");
        return server.console().run(lines.toArray(new String[0]));
    }

    /** Turning in small, even steps while fighting is an aim bot's doing: every player is told the yaw and pitch ranges. */
    @Test
    void rotationCheckReportsSmallEvenTurnsWhileFighting() {
        List<String> out = fightTurning(1, 1);
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] $-21410")), out::toString);

        out = fightTurning(20, 15);
        assertFalse(out.stream().anyMatch(line -> line.contains("$-21410")), out::toString);
    }
}
