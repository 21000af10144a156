package welsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.md_5.bungee.BungeeCord;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in in the stand-in proxy. Names, messages and permissions are hidden in the code,
 * so they read as "$" and the id of their entry.
 */
class BungeePluginTest {
    private static final String ADMIN_COMMAND = "/$-313927826";

    @TempDir
    static File folder;
    static BungeeCord proxy;
    static BungeePlugin plugin;

    @BeforeAll
    static void start() {
        proxy = BungeeCord.start(folder);
        plugin = (BungeePlugin) Plugins.instance.getPlugin();
    }

    // The console's "stop" ends the class: the proxy disables the plugin, which logs its version
    @AfterAll
    static void stopDisablesThePlugin() {
        List<String> out = run("stop");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[INFO] [WelsaRa] v1.0.0")), out::toString);
        assertFalse(plugin.isEnabled() || proxy.isRunning());
    }

    private static List<String> run(String... lines) {
        return proxy.console().run(lines);
    }

    private static PunishmentDatabase openDatabase() {
        return ((ConnectionHolder) plugin.getService(ConnectionHolder.class)).openDatabase();
    }

    @Test
    void startsWithItsDatabase() {
        assertTrue(plugin.isEnabled() && plugin.isReady());
        assertEquals(1, plugin.getPlatform());
        assertTrue(new File(folder, "plugins/WelsaRa/punishments.mv.db").isFile());
    }

    // The proxy stores the name of a player whom the check refuses (the code stores others' only on Bukkit)
    @Test
    void joiningPlayerReachesTheLoginCheckAndIsStoredWhenRefused() {
        try (PunishmentDatabase database = openDatabase()) {
            database.add(new Punishment(PunishmentType.BAN, UuidLookup.offlineUuid("Dave"), "127.0.0.1", "cheating", "CONSOLE", null, null, "server",
                    database.currentTime(), 0L, (byte) -1, false, false, true, 0L));
        }
        List<String> dave = run("@join Dave", "@wait 3");
        assertTrue(dave.stream().anyMatch(l -> l.startsWith("[kick Dave] $")), dave::toString);
        assertNull(proxy.getPlayer("Dave"));
        List<String> carol = run("@join Carol", "@wait 3");
        assertTrue(carol.contains("[INFO] [Carol] <-> ServerConnector [lobby] has connected"), carol::toString);
        try (PunishmentDatabase database = openDatabase()) {
            assertEquals(UuidLookup.offlineUuid("Dave"), database.getRecord("Dave").getUuid());
        }
    }

    @Test
    void adminCommandAnswersWithItsDiagnostics() {
        run("@join Bob");
        List<String> out = run("@Bob " + ADMIN_COMMAND, "@wait 3");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[to Bob] ") && l.contains("1.0.0")), out::toString);
    }
}
