package welsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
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
    private static final String PUNISH_NAME = "$1265934405";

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

    private static PunishmentDatabase openDatabase() {
        return ((ConnectionHolder) plugin.getService(ConnectionHolder.class)).openDatabase();
    }

    private static Punishment punishment(PunishmentType type, String uuid, String ip, String reason, String scope, long start) {
        return new Punishment(type, uuid, ip, reason, "CONSOLE", scope, null, "server", start, 0L, (byte) -1, false, false, true, 0L);
    }

    /** A command that prints a list of punishments, as the list printer needs; the files hold none. */
    static final class ListCommand extends CommandInfo implements ArgumentLimiter {
        ListCommand(Platform plugin) {
            super("list", plugin);
        }

        @Override
        public CharSequence getHeader() {
            return "punishments";
        }

        @Override
        public void execute(PlatformSender sender, String[] args) {
        }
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

    // The command's integrity guard stays shut (nothing sets it), so this runs what its body calls behind the guard
    @Test
    void punishStoresAndTellsAnOnlinePlayerAndFindsNoOfflineOne() throws Exception {
        PunishCommand command = (PunishCommand) plugin.getCommands().get(PUNISH_NAME);
        ConnectionHolder holder = command.getConnectionHolder();
        PlatformSender console = plugin.getConsole();
        PlatformSender bob = CommandResolver.findPlayer(command, CommandResolver.resolvePlayerName(command, "Bob"));
        try (PunishmentDatabase database = openDatabase()) {
            Punishment punishment = new Punishment(PunishmentType.GENERIC, bob.getUuid(), bob.getIp(), "spam", console.getName(), ServerNames.of(console),
                    null, holder.getDefaultServerName(), database.currentTime(), 0L, (byte) -1, false, false, true, 0L);
            int before = server.output().size();
            CommandResolver.submitPunishment(command, punishment, "Bob");
            command.announcePunishment(punishment, false, bob, -1, null);
            run("@wait 3");
            List<String> out = server.output().subList(before, server.output().size());
            assertTrue(out.contains("[to Bob] $REASON_TEXT"), out::toString);
            assertEquals("spam", database.findPunishment(bob.getUuid(), null, PunishmentType.GENERIC, null, false).getReason().toString());
        }
        // An offline name finds no online player: the branch where the body answers that the target is not online
        assertNull(CommandResolver.findPlayer(command, CommandResolver.resolvePlayerName(command, "Nobody")));
    }

    // The refusal names its login result by a hidden constant, so Result.valueOf("$id") throws where the deny path kicks
    @Test
    void loginCheckTakesTheDenyPathForAPunishedPlayerOnlyNotForAnotherOnTheSameAddress() {
        try (PunishmentDatabase database = openDatabase()) {
            database.add(punishment(PunishmentType.BAN, UuidLookup.offlineUuid("Dave"), "127.0.0.1", "cheating", null, database.currentTime()));
        }
        String denied = "No enum constant " + AsyncPlayerPreLoginEvent.Result.class.getCanonicalName() + ".$";
        List<String> dave = run("@join Dave");
        assertTrue(dave.stream().anyMatch(l -> l.contains(denied) && l.contains("MessageHelper.dispatchMessage")), dave::toString);
        List<String> carol = run("@join Carol");
        assertFalse(carol.stream().anyMatch(l -> l.contains(denied)), carol::toString);
        assertNotNull(server.getPlayer("Carol"));
    }

    @Test
    void listPrinterShowsTheStoredPunishmentsOfKnownPlayers() throws Exception {
        String erin = UuidLookup.offlineUuid("Erin");
        ListCommand command = new ListCommand(plugin);
        try (PunishmentDatabase database = openDatabase()) {
            database.saveName("Erin", erin, null, false);
            long now = database.currentTime();
            List<Punishment> stored = List.of(punishment(PunishmentType.BAN, erin, null, "cheating", "*", now - 5000),
                    punishment(PunishmentType.GENERIC, erin, null, "spam", null, now),
                    punishment(PunishmentType.BAN, UuidLookup.offlineUuid("Nobody"), null, "never seen", null, now));
            stored.forEach(database::add);
            int before = server.output().size();
            // the sender of the running command, as the command task sets it
            BaseCommand.logger.getConsole().set(CommandResolver.findPlayer(command, "Alice"));
            try {
                PunishmentListPrinter.sendPunishmentList(command, database.getRecord(erin), new String[] {"Erin"}, stored, command);
            } finally {
                BaseCommand.logger.getConsole().remove();
            }
            List<String> out = server.output().subList(before, server.output().size()).stream().filter(l -> l.startsWith("[to Alice] ")).toList();
            assertEquals(List.of("[to Alice] punishments", "[to Alice] $DEFAULT_LIST_ITEM$temporarySuffix", "[to Alice] $DEFAULT_LIST_ITEM$temporarySuffix"), out);
        }
    }
}
