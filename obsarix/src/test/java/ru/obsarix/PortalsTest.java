package ru.obsarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortalsTest {
    @TempDir
    static File folder;
    static CraftServer server;

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static List<String> run(String... lines) {
        return server.console().run(lines);
    }

    @Test
    void portalsInTheWorkWorldSendToTheFixedPoints() {
        List<String> nether = run("@join Alice", "@Alice move 10 4 20", "@Alice portal nether");
        assertEquals(List.of("[teleport Alice] world_nether 0.0 32.0 0.0"), teleports(nether));

        List<String> end = run("@join Bob", "@Bob move 10 4 20", "@Bob portal end");
        assertEquals(List.of("[teleport Bob] world_the_end 0.0 69.0 0.0"), teleports(end));
    }

    private static List<String> teleports(List<String> out) {
        return out.stream().filter(l -> l.startsWith("[teleport ")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void portalsInOtherWorldsAreLeftAsTheyWere() {
        run("@join Carol", "@Carol move 10 4 20", "@Carol portal nether");
        List<String> back = run("@Carol move 5 40 6", "@Carol portal nether");
        assertEquals(List.of("[teleport Carol] world 5.0 40.0 6.0"), back, back::toString);
    }
}
