package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The VELOCITY checks: knockbacks the server gives Alice, and whether she moves by them. Bob gets the alerts. */
class VelocityChecksTest {
    @TempDir
    File folder;
    CraftServer server;

    @BeforeEach
    void start() {
        server = CraftServer.start(folder);
        server.console().run("@join Alice", "@join Bob", "op Bob", "@Alice move 0.5 4 0.5 ground");
        KillAuraChecksTest.useAdapter();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The server ticks at its pace, 20 a second (the TPS the checks see stays 20). */
    private void runFor(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            server.console().run("@wait 1", "@wait 0");
            Thread.sleep(50);
        }
    }

    private static boolean alerted(List<String> out, String component) {
        return out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("§bVELOCITY §8(§7" + component));
    }

    /** A knockback that lifts Alice by 0.42 and pushes her by 0.5: she rises by it but hardly moves sideways. */
    @Test
    void knockbackTakenOnlyUpwardsIsFlagged() {
        List<String> out = server.console().run("@Alice velocity 0.5 0.42 0", "@Alice move 0.5 4.42 0.5 air", "@wait 1");
        assertTrue(alerted(out, "$26609"), out::toString);
    }

    @Test
    void knockbackTakenSidewaysTooIsNotFlagged() {
        List<String> out = server.console().run("@Alice velocity 0.5 0.42 0", "@Alice move 0.9 4.42 0.5 air", "@wait 1");
        assertFalse(alerted(out, "$26609"), out::toString);
    }

    /** Two knockbacks that lift Alice by 0.42 and a move a second later that never rose by it: StringCache flags. */
    @Test
    void knockbacksNotTakenWithinASecondAreFlagged() throws InterruptedException {
        server.console().run("@Alice velocity 0.2 0.42 0", "@Alice velocity 0.2 0.42 0");
        runFor(22);
        List<String> out = server.console().run("@Alice move 0.5 4 0.6 ground", "@wait 1");
        assertTrue(alerted(out, "$26549"), out::toString);
    }

    /**
     * Bob hits Alice, who stands on dry ground and does not rise by the knockback that lifts her by 0.42: VelocityCheck2
     * flags once its 20 ticks are up (the checks tick from a second after the start on).
     */
    @Test
    void knockbackNotTakenOnDryGroundIsFlagged() {
        server.console().run("@wait 20");
        List<String> out = server.console().run("@Bob attack Alice", "@Alice velocity 0.2 0.42 0", "@wait 22");
        assertTrue(alerted(out, "$-10511"), out::toString);
    }

    /**
     * Alice answers the ping after each knockback before she sends the move that applies it, as a client that gets both
     * in one tick does. VelocityCheck is added to her checks and is told of that move itself.
     */
    @Test
    void knockbacksTakenAfterThePingIsAnsweredAreNotFlagged() {
        Player alice = server.getPlayer("Alice");
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(alice.getUniqueId());
        VelocityCheck check = new VelocityCheck(data);
        data.getCheckManager().getChecks().add(check);
        server.console().run("@wait 20");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            out.addAll(server.console().run("@Alice velocity 0.5 0.42 0", "@wait 1"));
            Location from = alice.getLocation();
            Location to = from.clone().add(0.5, 0.42, 0);
            check.onGroundMove(new PlayerMoveEvent(alice, from, to), from, to, true, false);
            out.addAll(server.console().run("@wait 1", "@wait 1"));
        }
        assertFalse(alerted(out, "$3888"), out::toString);
    }

    @Test
    void knockbacksTakenAreNotFlagged() throws InterruptedException {
        server.console().run("@Alice velocity 0.2 0.42 0", "@Alice velocity 0.2 0.42 0", "@Alice move 0.5 4.42 0.5 air");
        runFor(22);
        List<String> out = server.console().run("@Alice move 0.5 4.8 0.5 air", "@wait 1");
        assertFalse(alerted(out, "$26549"), out::toString);
    }
}
