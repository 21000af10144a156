package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The older generation's violation and login listeners that Matrix starts: KILLAURA violations cancelled, and the kick cooldown. */
class ViolationCancelAndKickCooldownTest {
    @TempDir
    File folder;
    CraftServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    private void start(String configLines) throws IOException {
        File config = new File(folder, "plugins/Matrix/config.yml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), configLines.getBytes(StandardCharsets.UTF_8));
        server = CraftServer.start(folder);
    }

    @Test
    void killAuraViolationsAreCancelledWhenSetSoAndOthersStillAlert() throws IOException {
        start("cancel-killaura-violations: true\n");
        server.console().run("@join Alice", "@join Bob", "op Bob");
        PlayerData alice = Matrix.getInstance().getPlayerDataManager().getPlayerData(CraftPlayer.offlineId("Alice"));
        AbstractCheck killAura = alice.getCheckManager().getChecks().stream()
                .filter(check -> check.getCheckType() == CheckType.KILLAURA).findFirst().get();
        killAura.flag("aim", "too fast", 5);
        List<String> out = server.console().run("@wait 1", "@wait 1");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("KILLAURA")), out::toString);

        out = server.console().run("@Alice move 0.5 1e9 0.5", "@wait 2");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Bob] ") && line.contains("BADPACKETS")), out::toString);
    }

    @Test
    void aKickedPlayerWaitsBeforeJoiningAgain() throws IOException {
        start("kick-cooldown: 60\n");
        List<String> out = server.console().run("@join Alice", "kick Alice", "@join Alice", "@join Bob");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[kick Alice] ") && line.contains("Wait a few seconds")), out::toString);
        assertTrue(out.contains("Bob joined the game"), out::toString);
    }
}
