package me.selvebex.fixenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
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
        List<String> enchanted = run("@Alice hold DIAMOND_SWORD DAMAGE_ALL:16", "@Alice attack Bob", "@join Alice");
        assertTrue(enchanted.contains("[kick Alice] Over-enchanted item"), enchanted::toString);
        assertFalse(hit(enchanted), enchanted::toString);
        assertEquals(Material.AIR, held("Alice"));

        List<String> attribute = run("@Alice hold DIAMOND_SWORD generic.attackDamage:150", "@Alice attack Bob", "@join Alice");
        assertTrue(attribute.contains("[kick Alice] Over-enchanted item"), attribute::toString);
        assertFalse(hit(attribute), attribute::toString);
        assertEquals(Material.AIR, held("Alice"));
    }

    @Test
    void withoutRemoveTheItemIsKeptButTheHitStillRefused() {
        FileConfiguration config = server.getPluginManager().getPlugin("FixEnchant").getConfig();
        config.set("remove", false);
        config.set("punish.enable", false);
        try {
            List<String> out = run("@join Eve", "@Eve hold DIAMOND_SWORD DAMAGE_ALL:16", "@Eve attack Bob");
            assertFalse(hit(out), out::toString);
            assertEquals(Material.DIAMOND_SWORD, held("Eve"));
        } finally {
            config.set("remove", true);
            config.set("punish.enable", true);
        }
    }

    @Test
    void joinChecksTheWholeInventory() {
        run("@join Carol", "@Carol hold DIAMOND_SWORD DAMAGE_ALL:20", "@quit Carol");
        List<String> out = run("@join Carol", "@join Carol");
        assertTrue(out.contains("[kick Carol] Over-enchanted item"), out::toString);
        assertEquals(Material.AIR, held("Carol"));
    }

    @Test
    void itemWithinTheLimitsPassesUntouched() {
        List<String> out = run("@join Dave", "@Dave hold DIAMOND_SWORD DAMAGE_ALL:15 generic.attackDamage:100", "@Dave attack Bob",
                "@quit Dave", "@join Dave");
        assertTrue(out.contains("[hurt Bob] 101.0"), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.contains("Over-enchanted")), out::toString);
        assertEquals(Material.DIAMOND_SWORD, held("Dave"));
    }
}
