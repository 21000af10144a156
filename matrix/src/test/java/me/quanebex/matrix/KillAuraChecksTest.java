package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.quanebex.matrix.nms.NMSManager;
import me.quanebex.matrix.nms.versions.v1_12_r1.NMS_V1_12_R1;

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

    /** The 1.12 adapter, as the version manager would install it had it recognised the server's version. */
    static void useAdapter() {
        try {
            Field visitor = NMSManager.class.getDeclaredField("visitor");
            visitor.setAccessible(true);
            visitor.set(Matrix.getInstance().getNmsManager(), new NMS_V1_12_R1());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Alice walks ten steps away from Bob, hits him, then keeps walking in steps of 0.2 at the given angle off where she
     * looks (yaw 0: along +z).
     */
    private List<String> hitAndWalk(double angle) {
        List<String> lines = new ArrayList<>();
        double x = 0.5;
        for (int i = 0; i < 10; i++) {
            lines.add("@Alice move " + (x += 0.25) + " 4 0.5 0 0 ground");
        }
        lines.add("@Alice attack Bob");
        double z = 0.5;
        for (int i = 0; i < 12; i++) {
            x += 0.2 * Math.sin(Math.toRadians(angle));
            z += 0.2 * Math.cos(Math.toRadians(angle));
            lines.add("@Alice move " + x + " 4 " + z + " 0 0 ground");
        }
        lines.add("@wait 1");
        return server.console().run(lines.toArray(new String[0]));
    }

    /** Speeding up on the ground at an angle to the view that is no multiple of 45 degrees while fighting is flagged. */
    @Test
    void strafeCheckFlagsAcceleratingOffTheViewWhileFighting() {
        useAdapter();
        List<String> out = hitAndWalk(20);
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("§bKILLAURA §8(§7$-5684")), out::toString);
    }

    @Test
    void strafeCheckLetsAWalkAlongTheViewPass() {
        useAdapter();
        List<String> out = hitAndWalk(0);
        assertFalse(out.stream().anyMatch(line -> line.contains("$-5684")), out::toString);
    }

    /**
     * Alice hops by the given height and lands, then hits Bob while the server counts her falling (the stand-in does
     * not count falls itself).
     */
    private List<String> hopAndHit(double height) {
        useAdapter();
        server.console().run("@Alice move 0.5 4 0.5 ground", "@Alice move 0.5 " + (4 + height) + " 0.5 air", "@Alice move 0.5 4 0.5 ground");
        server.getPlayerExact("Alice").setFallDistance(0.1F);
        return server.console().run("@Alice attack Bob", "@wait 1");
    }

    /** A hit on the ground after a hop lower than a jump is a made-up critical hit. */
    @Test
    void criticalsCheckFlagsAHitAfterAMiniHop() {
        List<String> out = hopAndHit(0.1);
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("§bKILLAURA §8(§7$-1474")), out::toString);
    }

    @Test
    void criticalsCheckLetsAHitAfterAJumpPass() {
        List<String> out = hopAndHit(0.42);
        assertFalse(out.stream().anyMatch(line -> line.contains("$-1474")), out::toString);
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

    /** Three hits without a turn leave the rotation check no turns to weigh; the round still ends, so a later turn alone reports nothing. */
    @Test
    void rotationCheckEndsARoundOfHitsWithoutTurns() {
        server.console().run("@Alice attack Bob", "@Alice attack Bob", "@Alice attack Bob", "@wait 100");
        List<String> out = server.console().run("@Alice move 0.5 4 0.5 10 0 ground", "@wait 1");
        assertFalse(out.stream().anyMatch(line -> line.contains("$-21411")), out::toString);
    }

    /** Looking up and down by five degrees, a turn that is no whole number of any sensitivity's steps, is no move the sensitivity check counts. */
    @Test
    void sensitivityCheckCountsNoTurnsOffEverySensitivity() {
        useAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            lines.add("@Alice move 0.5 4 0.5 0 " + (i % 2 == 0 ? 5 : 0) + " ground");
        }
        List<String> out = server.console().run(lines.toArray(new String[0]));
        assertFalse(out.stream().anyMatch(line -> line.matches("\\[to Bob\\] -?\\d+")), out::toString);
    }
}
