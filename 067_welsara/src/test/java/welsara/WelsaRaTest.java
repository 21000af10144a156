package welsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in in the stand-in server. Names, messages and permissions are hidden in the code,
 * so they read as "$" and the id of their entry.
 */
class WelsaRaTest {
    private static final String ADMIN_COMMAND = "/$-313927826";
    private static final String FALLBACK_ONLY_COMMAND = "/$1118873132";

    @TempDir
    static File folder;
    static CraftServer server;
    static WelsaRa plugin;

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
        plugin = (WelsaRa) server.getPluginManager().getPlugin("WelsaRa");
        server.console().run("@join Alice", "@join Bob", "op Alice");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static List<String> run(String... lines) {
        return server.console().run(lines);
    }

    @Test
    void startsWithItsDatabaseAndStops() {
        assertTrue(plugin.isEnabled() && plugin.isReady());
        assertTrue(new File(folder, "plugins/WelsaRa/punishments.mv.db").isFile());
    }

    @Test
    void registryRunsARegisteredLabelAndHandsAnUnknownOneToTheMissingFallback() {
        List<String> registered = run("@Alice " + ADMIN_COMMAND, "@wait 3");
        assertTrue(registered.stream().anyMatch(l -> l.startsWith("[to Alice] ") && l.contains("1.0.0")), registered::toString);

        List<String> unknown = run("@Alice " + FALLBACK_ONLY_COMMAND + " Bob", "@wait 3");
        assertTrue(unknown.stream().anyMatch(l -> l.contains("No command to run")), unknown::toString);
    }

    @Test
    void notificationReachesOnlyPlayersWithTheNotifyPermission() {
        PunishmentNotifier notifier = (PunishmentNotifier) plugin.getService(PunishmentNotifier.class);
        int before = server.output().size();
        notifier.broadcastMessage(null, "staff only", "ban", true);
        List<String> out = server.output().subList(before, server.output().size());
        assertTrue(out.contains("[to Alice] staff only"), out::toString);
        assertFalse(out.contains("[to Bob] staff only"), out::toString);
    }

    @Test
    void tabCompletionListsPlayersThenTemplates() {
        ConfigService config = (ConfigService) plugin.getService(ConfigService.class);
        config.getHistory().getEntries().add(new PunishmentHistory((byte) 1, "spam", PunishmentType.BAN, java.util.Collections.emptyList(),
                new HistoryEntry(null), new Target("spam", null, null)));
        List<String> players = plugin.onTabComplete(server.getConsoleSender(), server.getPluginCommand("$-313927826"), "ban", new String[] {"b"});
        assertEquals(List.of("Bob"), players);
        List<String> templates = plugin.onTabComplete(server.getConsoleSender(), server.getPluginCommand("$-313927826"), "ban", new String[] {"Bob", "s"});
        assertEquals(List.of("spam"), templates);
    }
}
