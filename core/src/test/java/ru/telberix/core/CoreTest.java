package ru.telberix.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreTest {
    @TempDir
    File folder;
    CraftServer server;

    /** Starts the server with these config lines over the plug-in's own config.yml. */
    private void start(String... config) throws IOException {
        File file = new File(folder, "plugins/Core/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), List.of(config));
        server = CraftServer.start(folder);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private List<String> run(String... lines) {
        return server.console().run(lines);
    }

    @Test
    void broadcastSendsItsFormatToEveryone() throws IOException {
        start();
        run("op Alice", "@join Alice", "@join Bob");
        List<String> out = run("@Alice /broadcast hi there");
        assertTrue(out.contains("[to Alice] §6[Broadcast] §fAlice: hi there "), out::toString);
        assertTrue(out.contains("[to Bob] §6[Broadcast] §fAlice: hi there "), out::toString);

        List<String> usage = run("@Alice /broadcast");
        assertTrue(usage.contains("[to Alice] §cUsage: /broadcast <message>"), usage::toString);
    }

    @Test
    void serverInfoFillsEveryPlaceholderFromTheServer() throws IOException {
        start();
        run("op Alice", "@join Alice", "@join Bob", "@wait 5");
        List<String> out = run("@Alice /serverinfo");
        assertTrue(out.contains("[to Alice] §6Server: §fUnknown Server §7(git-Bukkit-standin (MC: 1.12.2))"), out::toString);
        assertTrue(out.contains("[to Alice] §6Plugins: §f1"), out::toString);
        assertTrue(out.contains("[to Alice] §6Online: §f2/20"), out::toString);
        assertTrue(out.contains("[to Alice] §6MOTD: §fA Minecraft Server"), out::toString);
        assertTrue(out.contains("[to Alice] §6Worlds: §fworld, world_nether, world_the_end"), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[to Alice] §6Memory: §f\\d+ MB free, \\d+ MB total, \\d+ MB max")), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[to Alice] §6TPS: §f\\d+(\\.\\d+)?")), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[to Alice] §6Uptime: §f\\d+h \\d+m \\d+s")), out::toString);
    }

    @Test
    void tpAllTeleportsEveryoneToThePlayer() throws IOException {
        start();
        run("op Alice", "@join Alice");
        assertTrue(run("@Alice /tpall").contains("[to Alice] §cUsage: /tpall <player>"));
        assertTrue(run("@Alice /tpall Bob").contains("[to Alice] §cThat player is not online."));
        assertTrue(run("@Alice /tpall Alice").contains("[to Alice] §cThere is nobody to teleport."));

        run("@join Bob", "@join Carol", "@Bob move 10 4 20");
        List<String> out = run("@Alice /tpall Bob");
        assertTrue(out.contains("[teleport Alice] world 10.0 4.0 20.0"), out::toString);
        assertTrue(out.contains("[teleport Carol] world 10.0 4.0 20.0"), out::toString);
        assertTrue(out.contains("[to Carol] §eEveryone was teleported to Bob."), out::toString);
        assertTrue(out.contains("[to Alice] §aYou teleported everyone to Bob."), out::toString);
        assertTrue(out.contains("[to Alice] §7[Admin] Alice teleported everyone to Bob."), out::toString);
        assertFalse(out.contains("[to Carol] §7[Admin] Alice teleported everyone to Bob."), out::toString);
    }

    @Test
    void burnSetsThePlayerOnFireFor200Ticks() throws IOException {
        start();
        run("op Alice", "@join Alice", "@join Bob");
        List<String> out = run("@Alice /burn Bob", "@Bob fire");
        assertTrue(out.contains("[to Alice] §aYou set Bob on fire."), out::toString);
        assertTrue(out.contains("[fire Bob] 200"), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[to Bob]")), out::toString);

        List<String> told = run("@Bob perm core.command.burn.who", "@Alice /burn Bob");
        assertTrue(told.contains("[to Bob] §cAlice set you on fire."), told::toString);
    }

    @Test
    void senderWithoutThePermissionIsRefused() throws IOException {
        start("muduls:", "  burn: false");
        run("@join Alice", "@join Bob");
        for (String command : new String[] {"/broadcast hi", "/serverinfo", "/tpall Bob", "/burn Bob"}) {
            List<String> out = run("@Alice " + command);
            assertTrue(out.contains("[to Alice] §cYou do not have permission to do that."), out::toString);
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[to Bob]") || l.startsWith("[teleport")), out::toString);
        }
        assertTrue(run("@Alice perm core.command.broadcast", "@Alice /broadcast hi").contains("[to Bob] §6[Broadcast] §fAlice: hi "));
    }

    @Test
    void commandSwitchedOffIsRefusedWithItsMessage() throws IOException {
        start("muduls:", "  broadcast: false", "  serverinfo: false", "  tpall: false", "  burn: false");
        run("op Alice", "@join Alice", "@join Bob");
        String[][] commands = {{"/broadcast hi", "BROADCAST"}, {"/serverinfo", "SERVERINFO"}, {"/tpall Bob", "TPALL"}, {"/burn Bob", "BURN"}};
        for (String[] command : commands) {
            List<String> out = run("@Alice " + command[0]);
            assertTrue(out.contains("[to Alice] §cThe " + command[1] + " module is switched off."), out::toString);
            assertEquals(2, out.size(), out::toString);
        }
    }

    @Test
    void hideStreamClearsJoinQuitKickAndDeathMessages() throws IOException {
        start("hidestream: true");
        List<String> out = run("@join Alice", "@join Bob", "@join Carol", "@Bob die", "@quit Bob", "kick Carol");
        assertTrue(out.contains("[kick Carol] Kicked by an operator"), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.contains("joined the game") || l.contains("died") || l.contains("left the game")), out::toString);

        stop();
        start();
        List<String> shown = run("@join Alice", "@join Bob", "@Bob die", "@quit Bob");
        assertTrue(shown.contains("[to Alice] §eBob joined the game"), shown::toString);
        assertTrue(shown.contains("[to Alice] Bob died"), shown::toString);
        assertTrue(shown.contains("[to Alice] §eBob left the game"), shown::toString);
    }

    @Test
    void joinAndQuitFormatsAreSentForPlayersWithThePermission() throws IOException {
        start();
        List<String> out = run("op Bob", "@join Alice", "@join Bob", "@join Carol", "@quit Bob", "@quit Carol");
        assertTrue(out.contains("[to Alice] §a+ §fBob §7joined in world"), out::toString);
        assertTrue(out.contains("[to Alice] §c- §fBob §7left"), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.contains("§fCarol") || l.contains("§fAlice")), out::toString);
    }

    @Test
    void pistonAndHopperSwitchesAsTheCodeSays() throws IOException {
        // false: cancelled piston moves and moves into hoppers go ahead again; moves out of hoppers stay cancelled
        start();
        List<String> off = run("@piston 1 4 1 extend cancelled", "@piston 1 4 1 retract cancelled",
                "@hopper chest hopper cancelled", "@hopper hopper chest cancelled");
        assertEquals(List.of("[piston] 1 4 1 extend", "[piston] 1 4 1 retract",
                "[hopper] STONE x1 CHEST -> HOPPER", "[hopper] STONE x1 HOPPER -> CHEST cancelled"), off);

        // true: the plug-in leaves every event as it comes
        stop();
        start("disables:", "  piston: true", "  hopper: true");
        List<String> on = run("@piston 1 4 1 extend cancelled", "@piston 1 4 1 retract", "@hopper chest hopper cancelled");
        assertEquals(List.of("[piston] 1 4 1 extend cancelled", "[piston] 1 4 1 retract",
                "[hopper] STONE x1 CHEST -> HOPPER cancelled"), on);
    }
}
