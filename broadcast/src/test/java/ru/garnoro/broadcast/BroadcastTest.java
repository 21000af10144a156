package ru.garnoro.broadcast;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BroadcastTest {
    @TempDir
    static File folder;
    static CraftServer server;

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
        server.console().run("@join Alice", "@join Bob", "@join Carol", "@join Dave");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static List<String> run(String... lines) {
        return server.console().run(lines);
    }

    @Test
    void consoleBroadcastReachesEveryone() {
        List<String> out = run("broadcast hello there");
        for (String name : new String[] {"Alice", "Bob", "Carol", "Dave"}) {
            assertTrue(out.contains("[to " + name + "] §6[Broadcast] §f§cConsole: hello there"), out::toString);
        }
    }

    @Test
    void playerBroadcastReachesEveryoneThenWaitsForItsCooldown() {
        run("@Alice perm scast.broadcast");
        List<String> first = run("@Alice /broadcast hi all");
        assertTrue(first.contains("[to Bob] §6[Broadcast] §fAlice: hi all"), first::toString);
        assertTrue(first.contains("[to Alice] §6[Broadcast] §fAlice: hi all"), first::toString);

        List<String> second = run("@Alice /broadcast again");
        assertTrue(second.stream().anyMatch(l -> l.matches("\\[to Alice] §cWait (29|30) s before the next broadcast\\.")), second::toString);
        assertFalse(second.stream().anyMatch(l -> l.startsWith("[to Bob]")), second::toString);
    }

    @Test
    void usageWithoutMessageAndRefusalWithoutPermission() {
        List<String> usage = run("@Carol perm scast.broadcast", "@Carol /broadcast");
        assertTrue(usage.contains("[to Carol] §cUsage: /broadcast <message>"), usage::toString);

        List<String> refused = run("@Bob /broadcast no");
        assertTrue(refused.contains("[to Bob] §cYou may not broadcast."), refused::toString);
        assertFalse(refused.stream().anyMatch(l -> l.startsWith("[to Alice]")), refused::toString);
    }

    @Test
    void permcastReachesOnlyHoldersOfThePermission() {
        List<String> out = run("@Dave perm staff.chat", "permcast staff.chat meeting now");
        assertTrue(out.contains("[to Dave] §6[Permcast] §f§cConsole: meeting now"), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[to Alice]") || l.startsWith("[to Bob]") || l.startsWith("[to Carol]")), out::toString);
    }
}
