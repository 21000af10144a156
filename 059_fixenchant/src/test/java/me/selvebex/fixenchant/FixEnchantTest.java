package me.selvebex.fixenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FixEnchantTest {
    @TempDir
    static File folder;
    static CraftServer server;

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
        server.console().run("@join Alice", "@join Bob");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static List<String> run(String... lines) {
        return server.console().run(lines);
    }

    private static Material held(String name) {
        return server.getPlayerExact(name).getInventory().getItemInMainHand().getType();
    }

    private static boolean hit(List<String> out) {
        return out.stream().anyMatch(l -> l.startsWith("[hurt "));
    }

    @Test
    void hitWithAnItemOverTheLimitsIsCancelledTheItemRemovedAndThePlayerPunished() {
        List<String> enchanted = run("@Alice hold DIAMOND_SWORD DAMAGE_ALL:16", "@Alice attack Bob");
        assertTrue(enchanted.contains("De-opped Alice"), enchanted::toString);
        assertFalse(hit(enchanted), enchanted::toString);
        assertEquals(Material.AIR, held("Alice"));

        List<String> attribute = run("@Alice hold DIAMOND_SWORD generic.attackDamage:150", "@Alice attack Bob");
        assertTrue(attribute.contains("De-opped Alice"), attribute::toString);
        assertFalse(hit(attribute), attribute::toString);
        assertEquals(Material.AIR, held("Alice"));
    }

    @Test
    void withoutRemoveTheItemIsKeptButTheHitStillRefused() {
        server.getPluginManager().getPlugin("FixEnchant").getConfig().set("remove", false);
        try {
            List<String> out = run("@join Eve", "@Eve hold DIAMOND_SWORD DAMAGE_ALL:16", "@Eve attack Bob");
            assertTrue(out.contains("De-opped Eve"), out::toString);
            assertFalse(hit(out), out::toString);
            assertEquals(Material.DIAMOND_SWORD, held("Eve"));
        } finally {
            server.getPluginManager().getPlugin("FixEnchant").getConfig().set("remove", true);
        }
    }

    @Test
    void joinChecksTheWholeInventory() {
        run("@join Carol", "@Carol hold DIAMOND_SWORD DAMAGE_ALL:20", "@quit Carol");
        List<String> out = run("@join Carol");
        assertTrue(out.contains("De-opped Carol"), out::toString);
        assertEquals(Material.AIR, held("Carol"));
    }

    @Test
    void itemWithinTheLimitsPassesUntouched() {
        List<String> out = run("@join Dave", "@Dave hold DIAMOND_SWORD DAMAGE_ALL:15 generic.attackDamage:100", "@Dave attack Bob",
                "@quit Dave", "@join Dave");
        assertTrue(out.contains("[hurt Bob] 101.0"), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.startsWith("De-opped")), out::toString);
        assertEquals(Material.DIAMOND_SWORD, held("Dave"));
    }
}
