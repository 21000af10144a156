package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.scheduler.BukkitRunnable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What becomes of a flag: who is told, what the checks file (named "$13545" by the code's hidden string) turns off,
 * and the commands it runs at a violation level. The bad-packets check flags a move to y = 1e9 with 1000
 * violations.
 */
class ViolationRulesTest {
    @TempDir
    File folder;
    CraftServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Starts the server with a checks file whose BADPACKETS section holds these lines. */
    private void start(String... badPacketsLines) throws IOException {
        File checks = new File(folder, "plugins/Matrix/$13545");
        checks.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder("$13562: 1\n$13552: true\nBADPACKETS:\n  $13563: true\n");
        for (String line : badPacketsLines) {
            text.append("  ").append(line).append('\n');
        }
        if (badPacketsLines.length == 0 || !String.join("", badPacketsLines).contains("$13544")) {
            text.append("  $13544: {}\n");
        }
        Files.write(checks.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        server = CraftServer.start(folder);
    }

    private List<String> flagAlice() {
        return server.console().run("@join Alice", "@join Bob", "@join Carol", "op Bob", "@Alice move 0.5 1e9 0.5", "@wait 2");
    }

    @Test
    void onlyStaffAreAlerted() throws IOException {
        start();
        List<String> out = flagAlice();
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("BADPACKETS")), out::toString);
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[to Carol] ") && line.contains("BADPACKETS")), out::toString);
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[to Alice] ") && line.contains("BADPACKETS")), out::toString);
    }

    @Test
    void badPacketsCannotBeTurnedOffButItsWorldsCan() throws IOException {
        start("$13563: false");
        List<String> out = flagAlice();
        assertTrue(out.contains("[kick Alice] $-3656"), out::toString);
        server.stop();

        start("$13566: true", "$13559: [world]");
        out = flagAlice();
        assertFalse(out.stream().anyMatch(line -> line.contains("BADPACKETS") || line.startsWith("[kick Alice]")), out::toString);
    }

    @Test
    void theCommandsOfAReachedLevelRun() throws IOException {
        start("$13544: {'1000': 'op %player%', '2000': 'op Carol'}", "$13537: {'1000': 'op %player%', '2000': 'op Carol'}");
        List<String> out = flagAlice();
        assertTrue(out.contains("Opped Alice"), out::toString);
        assertFalse(out.contains("Opped Carol"), out::toString);
    }

    @Test
    void aCheckWithoutCommandsStillLoads() throws IOException {
        File checks = new File(folder, "plugins/Matrix/$13545");
        checks.getParentFile().mkdirs();
        Files.write(checks.toPath(), "$13562: 1\n$13552: true\nBADPACKETS:\n  $13563: true\n".getBytes(StandardCharsets.UTF_8));
        server = CraftServer.start(folder);
        List<String> out = flagAlice();
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("BADPACKETS")), out::toString);
    }

    @Test
    void everyPlayersLevelDecaysOnceTheDecayIntervalHasPassed() throws IOException {
        start("$13554: 2");
        server.console().run("@join Alice", "@join Bob");
        PlayerDataManager players = Matrix.getInstance().getPlayerDataManager();
        for (BukkitRunnable task : List.of(new AsyncTickTask(players), new ViolationDecayTask(players))) {
            for (String name : List.of("Alice", "Bob")) {
                players.getPlayerData(CraftPlayer.offlineId(name)).getViolationManager().increment(CheckType.BADPACKETS);
            }
            task.run();
            task.run();
            for (String name : List.of("Alice", "Bob")) {
                assertEquals(0, players.getPlayerData(CraftPlayer.offlineId(name)).getViolationManager().getViolationLevel(CheckType.BADPACKETS), name);
            }
        }
    }

    @Test
    void aLevelBetweenTwoCommandLevelsOnlyDecays() throws IOException {
        start("$13544: {'2': 'op Carol', '5': 'op Carol'}", "$13537: {'2': 'op Carol', '5': 'op Carol'}");
        server.console().run("@join Alice");
        PlayerDataManager players = Matrix.getInstance().getPlayerDataManager();
        ViolationManager alice = players.getPlayerData(CraftPlayer.offlineId("Alice")).getViolationManager();
        for (BukkitRunnable task : List.of(new ViolationTask(players), new ViolationCommandTask(players))) {
            for (int i = 0; i < 4; i++) {
                alice.increment(CheckType.BADPACKETS);
            }
            int before = alice.getViolationLevel(CheckType.BADPACKETS);
            task.run();
            assertEquals(before - 1, alice.getViolationLevel(CheckType.BADPACKETS));
        }
    }
}
