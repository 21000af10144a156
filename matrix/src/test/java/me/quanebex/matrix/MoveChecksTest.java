package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import me.quanebex.matrix.nms.NMSManager;
import me.quanebex.matrix.nms.versions.v1_12_r1.NMS_V1_12_R1;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The movement checks, driven by console moves of an operator watching (Bob) and a player (Alice) on the flat
 * world, whose grass top is y = 4. The 1.12 adapter is installed as NMSManager would after choosing it.
 */
class MoveChecksTest {
    @TempDir
    File folder;
    CraftServer server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        server = CraftServer.start(folder);
        Field visitor = NMSManager.class.getDeclaredField("visitor");
        visitor.setAccessible(true);
        visitor.set(Matrix.getInstance().getNmsManager(), new NMS_V1_12_R1());
        server.console().run("@join Alice", "@join Bob", "op Bob", "@Alice move 0.5 4 0.5 ground");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private static boolean alerted(List<String> out, String type) {
        return out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains(type));
    }

    @Test
    void theMovePredictionFlagsRisingInTheAirAndNotWalking() {
        List<String> walk = server.console().run("@Alice move 0.7 4 0.5 ground", "@Alice move 0.9 4 0.5 ground",
                "@Alice move 1.1 4 0.5 ground", "@wait 2");
        assertFalse(alerted(walk, "MOVE"), walk::toString);

        List<String> fly = server.console().run("@Alice move 1.1 4.5 0.5 air", "@Alice move 1.1 5 0.5 air",
                "@Alice move 1.1 5.5 0.5 air", "@Alice move 1.1 6 0.5 air", "@wait 2");
        assertTrue(alerted(fly, "MOVE"), fly::toString);
    }

    @Test
    void thePhaseCheckFlagsAMoveIntoAWall() throws InterruptedException {
        server.console().run("@Bob hold STONE 2", "@Bob place 2 4 0", "@Bob place 2 5 0");
        // The check leaves the first 4 s after joining alone, and blocks placed in the last 1.5 s count as the
        // client's
        Thread.sleep(4100);
        server.console().run("@wait 24");
        List<String> walk = server.console().run("@Alice move 0.7 4 0.5 ground", "@Alice move 0.9 4 0.5 ground",
                "@Alice move 1.1 4 0.5 ground", "@Alice move 1.3 4 0.5 ground", "@Alice move 1.5 4 0.5 ground",
                "@Alice move 1.7 4 0.5 ground", "@wait 2");
        assertFalse(alerted(walk, "PHASE"), walk::toString);

        List<String> clip = server.console().run("@Alice move 1.9 4 0.5 ground", "@wait 2");
        assertTrue(alerted(clip, "PHASE"), clip::toString);
    }

    @Test
    void theVehicleCheckFlagsAPigRisingInTheAirAndARiderLeadingHisHorse() {
        List<String> pig = server.console().run("@Alice ride PIG", "@Alice move 0.5 4.5 0.5 air", "@Alice move 0.5 5 0.5 air",
                "@Alice move 0.5 5.5 0.5 air", "@Alice move 0.5 6 0.5 air", "@Alice move 0.5 6.5 0.5 air", "@Alice move 0.5 7 0.5 air",
                "@wait 2");
        assertFalse(alerted(pig, "VEHICLE"), pig::toString);
        pig = server.console().run("@Alice move 0.5 7.5 0.5 air", "@Alice move 0.5 8 0.5 air", "@wait 2");
        assertTrue(alerted(pig, "VEHICLE"), pig::toString);

        List<String> horse = server.console().run("@join Carol", "@Carol ride HORSE leashed", "@Carol move 0.7 4 0.5 ground", "@wait 2");
        assertTrue(horse.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("Carol") && line.contains("VEHICLE")), horse::toString);
    }

    @Test
    void theGroundSpoofCheckFlagsClaimingGroundInTheAir() {
        List<String> walk = server.console().run("@Alice move 0.7 4 0.5 ground", "@Alice move 0.9 4 0.5 ground", "@wait 2");
        assertFalse(walk.stream().anyMatch(line -> line.contains("move.gf")), walk::toString);

        List<String> spoof = server.console().run("@Alice move 0.9 4.42 0.5 air", "@Alice move 0.9 4.7532 0.5 air",
                "@Alice move 0.9 5.00133 0.5 air", "@Alice move 0.9 5.1661 0.5 ground", "@wait 2");
        assertTrue(spoof.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("move.gf")), spoof::toString);
    }

    @Test
    void theNoFallCheckFlagsAHitWhileFallingOntoABlockTop() {
        server.console().run("@Alice move 0.5 4.2 0.5 air");
        List<String> hit = server.console().run("@Alice move 0.5 4 0.5 air", "@Alice attack Bob", "@wait 2");
        assertTrue(alerted(hit, "KILLAURA"), hit::toString);
        // The hit is cancelled
        assertFalse(hit.stream().anyMatch(line -> line.startsWith("[hurt Bob]")), hit::toString);
    }

    @Test
    void theVehicleMoveCheckFlagsAnUnsaddledHorseRunning() {
        List<String> ride = server.console().run("@Alice ride HORSE", "@Alice move 0.5 4 0.8 ground", "@Alice move 0.5 4 1.1 ground",
                "@wait 2");
        assertFalse(alerted(ride, "VEHICLE"), ride::toString);
        ride = server.console().run("@Alice move 0.5 4 1.6 ground", "@wait 2");
        assertTrue(alerted(ride, "VEHICLE"), ride::toString);
    }

    @Test
    void theCobwebCheckFlagsRunningThroughAWeb() {
        server.console().run("@Bob hold WEB", "@Bob place 1 4 0", "@Alice move 0.7 4 0.5 ground", "@Alice move 0.9 4 0.5 ground",
                "@Alice move 1.05 4 0.5 ground");
        // $19624 is the check's hidden component name
        List<String> slow = server.console().run("@Alice move 1.1 4 0.5 ground", "@wait 2");
        assertFalse(slow.stream().anyMatch(line -> line.contains("$19624")), slow::toString);
        List<String> fast = server.console().run("@Alice move 1.5 4 0.5 ground", "@wait 2");
        assertTrue(fast.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("$19624")), fast::toString);
    }

    @Test
    void theCactusCheckLeavesAPlayerWalkingOverACactusSetInTheFloor() {
        server.console().run("@Bob hold CACTUS", "@Bob place 1 3 0", "@Alice velocity 0 -0.0784 0");
        server.console().run("@Alice move 0.7 4 0.5 ground", "@Alice move 0.9 4 0.5 ground", "@Alice move 1.1 4 0.5 ground",
                "@Alice move 1.3 4 0.5 ground", "@wait 2");
        // The grass beside the cactus is as high as her feet: she stands on it and is not hurt
        assertEquals(20.0, server.getPlayer("Alice").getHealth());
    }

    @Test
    void theElytraCheckFlagsGlidePacketsSentTooFast() {
        List<String> once = server.console().run("@Alice glide", "@wait 2");
        assertFalse(alerted(once, "ELYTRA"), once::toString);
        List<String> spam = server.console().run("@Alice glide", "@Alice glide", "@Alice glide", "@Alice glide", "@Alice glide",
                "@wait 2");
        assertTrue(alerted(spam, "ELYTRA"), spam::toString);
    }

    @Test
    void aTeleportIntoAnotherWorldReachesTheChecksWithoutError() {
        server.getPlayer("Alice").teleport(new Location(Bukkit.getWorld("world_nether"), 0.5, 4, 0.5));
        assertFalse(server.output().stream().anyMatch(line -> line.contains("Could not pass event PlayerTeleportEvent")),
                server.output()::toString);
    }

    @Test
    void thePhaseCheckTakesATeleportIntoAnotherWorld() {
        Player alice = server.getPlayer("Alice");
        PhaseCheck check = new PhaseCheck(Matrix.getInstance().getPlayerDataManager().getPlayerData(alice.getUniqueId()));
        PlayerTeleportEvent event = new PlayerTeleportEvent(alice, alice.getLocation(), new Location(Bukkit.getWorld("world_nether"), 0.5, 4, 0.5));
        assertDoesNotThrow(() -> check.onTeleport(event));
    }

    @Test
    void aLookPastStraightUpHasItsPitchClampedAndKeepsItsYaw() {
        LocationChecks check = new LocationChecks(Matrix.getInstance().getPlayerDataManager().getPlayerData(CraftPlayer.offlineId("Alice")));
        PacketContainer look = new PacketContainer(PacketType.Play.Client.LOOK);
        look.getDoubles().write(0, 0.5).write(1, 4.0).write(2, 0.5);
        look.getFloat().write(0, 30f).write(1, -120f);
        check.onPacketReceiving(PacketType.Play.Client.LOOK, look);
        assertEquals(30f, look.getFloat().read(0));
        assertEquals(-90f, look.getFloat().read(1));
    }

    @Test
    void aFreshPositionFlagOutlivesTheCleanup() {
        PositionCache cache = new PositionCache();
        cache.setPositionFlag(new PositionCache.Pos(1, 2, 3), false);
        cache.removeExpired();
        assertFalse(cache.isPositionFlagged(new Location(null, 1, 2, 3)));
    }

    @Test
    void standingNeedsABlockTopAtTheFeet() {
        assertTrue(LocationChecker.canStandAt(new Location(Bukkit.getWorld("world"), 0.5, 4, 0.5), 0.3));
        assertFalse(LocationChecker.canStandAt(new Location(Bukkit.getWorld("world"), 0.5, 4.5, 0.5), 0.3));
    }

    @Test
    void lavaHoldsNoWater() {
        Block block = Bukkit.getWorld("world").getBlockAt(3, 4, 3);
        block.setType(Material.WATER);
        assertTrue(BlockTypes.containsWater(block));
        block.setType(Material.LAVA);
        assertFalse(BlockTypes.containsWater(block));
    }

    @Test
    void theMovePredictionTakesNoGroundHalfABlockAboveIt() {
        assertTrue(CollisionUtil.isStandingAt(new Location(Bukkit.getWorld("world"), 0.5, 4, 0.5), 0.3));
        assertFalse(CollisionUtil.isStandingAt(new Location(Bukkit.getWorld("world"), 0.5, 4.5, 0.5), 0.3));
    }

    @Test
    void theTickTaskTicksThePlayersChecks() {
        GroundCache cache = Matrix.getInstance().getPlayerDataManager().getPlayerData(CraftPlayer.offlineId("Alice")).getGroundCache();
        Location air = new Location(Bukkit.getWorld("world"), 0.5, 10, 0.5);
        cache.setGround(new GroundCache.Position(air), true);
        TickTask task = new TickTask();
        for (int i = 0; i < 23; i++) {
            task.run();
        }
        // The move prediction clears the ground states the client reported every 23 ticks
        assertFalse(cache.isOnGround(air));
    }

    @Test
    void aBoxIsNotObstructedByTheBlockJustAboveOrTouchingItsTop() {
        Bukkit.getWorld("world").getBlockAt(0, 6, 0).setType(Material.STONE);
        assertFalse(new BoundingBox(0.2, 4, 0.2, 0.8, 5.8, 0.8).isObstructed(Bukkit.getWorld("world")));
        assertFalse(new BoundingBox(0.2, 4, 0.2, 0.8, 6, 0.8).isObstructed(Bukkit.getWorld("world")));
        assertTrue(new BoundingBox(0.2, 4, 0.2, 0.8, 6.2, 0.8).isObstructed(Bukkit.getWorld("world")));
    }
}
