package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.quanebex.matrix.condition.Placeholders;
import me.quanebex.matrix.condition.placeholders.PlaceholderTimeOnline;
/** The anti-cheat in the stand-in server: it starts, takes players in, checks their moves and stops. */
class MatrixTest {
    @TempDir
    File folder;
    CraftServer server;
    List<String> startOutput;

    @BeforeEach
    void start() {
        server = CraftServer.start(folder);
        startOutput = server.output();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The version adapter cannot be chosen (the version names it compares with are hidden): that is logged, and the rest starts. */
    @Test
    void enablesAndLogsItsStart() {
        assertTrue(server.getPluginManager().getPlugin("Matrix").isEnabled(), startOutput::toString);
        assertTrue(startOutput.stream().anyMatch(line -> line.startsWith("[SEVERE] [Matrix] The server version is not supported")
                && line.contains("UnknowMinecraftVersionException: $-2694v1_12_R1")), startOutput::toString);
        assertTrue(startOutput.contains("[INFO] [Matrix] Matrix 1.0 enabled"), startOutput::toString);
        assertTrue(new File(folder, "plugins/Matrix/config.yml").isFile());
        assertTrue(new File(folder, "plugins/Matrix/$13545").isFile());
    }

    @Test
    void joinGivesThePlayerDataAndChecks() {
        server.console().run("@join Alice");
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(CraftPlayer.offlineId("Alice"));
        assertNotNull(data);
        assertEquals("Alice", data.getPlayerName());
        assertTrue(data.getCheckManager().getChecks().stream().anyMatch(check -> check instanceof BadPacketsMovementCheck));

        server.console().run("@quit Alice");
        assertNull(Matrix.getInstance().getPlayerDataManager().getPlayerData(CraftPlayer.offlineId("Alice")));
    }

    /** A player who joins while the asynchronous decay task walks the players' data leaves that walk going. */
    @Test
    void aJoinDuringTheDecayWalkLeavesTheWalkGoing() {
        server.console().run("@join Alice", "@join Bob");
        Iterator<PlayerData> walk = Matrix.getInstance().getPlayerDataManager().getPlayerDataMap().values().iterator();
        walk.next();
        server.console().run("@join Carol");
        assertDoesNotThrow(() -> walk.forEachRemaining(data -> { }));
    }

    @Test
    void movesReachTheChecksThroughThePacketListener() {
        List<String> out = server.console().run("@join Alice", "@join Bob", "op Bob", "@Alice move 0.5 65 1.5 ground");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("failed")), out::toString);

        // a position no client can send: the bad-packets check flags it, the staff is told and the player kicked
        out = server.console().run("@Alice move 0.5 1e9 0.5", "@wait 2");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("Alice") && line.contains("BADPACKETS")), out::toString);
        assertTrue(out.contains("[kick Alice] $-3656"), out::toString);
    }

    @Test
    void stopDisablesItCleanly() {
        server.console().run("@join Alice");
        int before = server.output().size();
        server.stop();
        List<String> out = server.output().subList(before, server.output().size());
        assertTrue(out.contains("[INFO] [Matrix] Matrix disabled"), out::toString);
        assertFalse(server.getPluginManager().getPlugin("Matrix").isEnabled());
        assertFalse(out.stream().anyMatch(line -> line.contains("Exception")), out::toString);
    }

    /** A permission set for a player is answered from that entry, also once he has left. */
    @Test
    void aSetPermissionIsAnsweredForAPlayerWhoLeft() {
        PlayerPermissions permissions = new PlayerPermissions(CraftPlayer.offlineId("Alice"));
        permissions.setPermission("matrix.bypass", true);
        assertTrue(permissions.hasPermission("matrix.bypass"));
    }

    /** A kick another plug-in cancels leaves the player online, and his time online still reads. */
    @Test
    void aCancelledKickKeepsTheTimeOnline() {
        server.console().run("@join Alice");
        Player alice = server.getPlayerExact("Alice");
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onKick(PlayerKickEvent event) {
                event.setCancelled(true);
            }
        }, Matrix.getInstance());
        alice.kickPlayer("bye");
        assertTrue(alice.isOnline());
        assertTrue(((PlaceholderTimeOnline) Placeholders.TIME_ONLINE.getPlaceholder()).getStat(alice) >= 0);
    }
}
