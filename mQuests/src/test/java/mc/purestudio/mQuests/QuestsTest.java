package mc.purestudio.mQuests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestsTest {
    private static final String PREFIX = "§6[Квесты] §f";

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

    private static double balance(String name) {
        return server.getServicesManager().load(Economy.class).getBalance(server.getPlayerExact(name));
    }

    private static boolean opened(List<String> out, String name, String title) {
        return out.stream().anyMatch(l -> l.equals("[open " + name + "] " + title) || l.startsWith("[open " + name + "] " + title + "\n"));
    }

    @Test
    void eachCommandOpensItsMenu() {
        run("@join Alice");
        assertTrue(opened(run("@Alice /quests"), "Alice", "Квесты"));
        assertTrue(opened(run("@Alice click 22"), "Alice", "Кузнец"));
        assertTrue(opened(run("@Alice /kyznec"), "Alice", "Кузнец"));
        assertTrue(opened(run("@Alice /fermer"), "Alice", "Фермер"));
        assertTrue(opened(run("@Alice /alximik"), "Alice", "Алхимик"));
        assertTrue(opened(run("@Alice click 20"), "Alice", "Алхимик: задания"));
        assertTrue(opened(run("@Alice click 40", "@Alice click 24"), "Alice", "Алхимик: магазин"));
    }

    @Test
    void sellQuestTakesTheItemsAndPaysThePrize() {
        run("@join Bob", "@Bob hold WHEAT 10");
        List<String> refused = run("@Bob /fermer", "@Bob click 20", "@Bob click 20");
        assertTrue(refused.contains("[to Bob] " + PREFIX + "В вашем инвентаре нехватает этого ресурса!"), refused::toString);

        List<String> out = run("@Bob hold WHEAT 20", "@Bob /fermer", "@Bob click 20", "@Bob click 20");
        assertTrue(out.contains("[to Bob] " + PREFIX + "Вы успешно сдали ресурсы и получили нужные призы!"), out::toString);
        assertEquals(100, balance("Bob"));
        Player bob = server.getPlayerExact("Bob");
        assertFalse(bob.getInventory().contains(Material.WHEAT, 5));
        assertTrue(bob.getInventory().contains(Material.WHEAT, 4));
    }

    @Test
    void killQuestStartsOnClickCountsKillsOfItsMobAndPaysOnceDone() {
        run("@join Carol");
        List<String> started = run("@Carol /alximik", "@Carol click 20", "@Carol click 24");
        assertTrue(started.contains("[to Carol] " + PREFIX + "Теперь вы выполняете это задание! Вам нужно убить мобов."), started::toString);

        List<String> early = run("@Carol kill SPIDER", "@Carol kill SPIDER", "@Carol kill ZOMBIE", "@Carol /alximik", "@Carol click 20", "@Carol click 24");
        assertTrue(early.stream().anyMatch(l -> l.startsWith("[open Carol] Алхимик: задания") && l.contains("Убито: 2/3")), early::toString);
        assertTrue(early.contains("[to Carol] " + PREFIX + "Вы убили недостаточно мобов!"), early::toString);
        assertEquals(0, balance("Carol"));

        List<String> done = run("@Carol kill SPIDER", "@Carol /alximik", "@Carol click 20", "@Carol click 24");
        assertTrue(done.contains("[to Carol] " + PREFIX + "Вы убили достаточно мобов и получили нужные призы!"), done::toString);
        assertEquals(200, balance("Carol"));
    }

    @Test
    void finishedQuestCannotBeTakenAgain() {
        run("@join Dave", "@Dave hold IRON_INGOT 16", "@Dave /kyznec", "@Dave click 20", "@Dave click 20");
        List<String> again = run("@Dave /kyznec", "@Dave click 20", "@Dave click 20");
        assertTrue(again.contains("[to Dave] " + PREFIX + "Вы уже выполнили это задание!"), again::toString);
        assertEquals(100, balance("Dave"));
        assertTrue(server.getPlayerExact("Dave").getInventory().contains(Material.IRON_INGOT, 8));
    }

    @Test
    void shopRefusesALockedItemAndSellsAnUnlockedOne() {
        run("@join Erin", "@Erin money 1000");
        List<String> locked = run("@Erin /fermer", "@Erin click 24", "@Erin click 22");
        assertTrue(locked.contains("[to Erin] " + PREFIX + "Вы должны выполнить квест §eСдать 16 пшеницы§f, чтобы купить данный предмет!"), locked::toString);
        assertEquals(1000, balance("Erin"));

        run("@Erin hold WHEAT 16", "@Erin /fermer", "@Erin click 20", "@Erin click 20");
        List<String> bought = run("@Erin /fermer", "@Erin click 24", "@Erin click 22");
        assertTrue(bought.contains("[to Erin] §aВы купили: Алмазная мотыга"), bought::toString);
        assertEquals(1000 + 100 - 300, balance("Erin"));
    }

    @Test
    void shopTitleWithoutASubtitleStillRunsTheNextGiveEvents() {
        String events = "farmer_shop.shop-items.reward.item.give-events";
        List<String> before = Quests.TypeGUI.FARMER.get().getStringList(events);
        Quests.TypeGUI.FARMER.get().set(events, List.of("[title] &eThanks", "[money] 50"));
        try {
            run("@join Gina", "@Gina money 1000", "@Gina hold WHEAT 16", "@Gina /fermer", "@Gina click 20", "@Gina click 20");
            List<String> bought = run("@Gina /fermer", "@Gina click 24", "@Gina click 22");
            assertTrue(bought.stream().anyMatch(l -> l.startsWith("[title Gina] §eThanks")), bought::toString);
            assertEquals(1000 + 100 - 300 + 50, balance("Gina"));
        } finally {
            Quests.TypeGUI.FARMER.get().set(events, before);
        }
    }

    @Test
    void apiReportsTheRunningAndTheFinishedQuests() {
        run("@join Finn", "@Finn hold WHEAT 16", "@Finn /fermer", "@Finn click 20", "@Finn click 20");
        API api = new API(server.getPlayerExact("Finn"));
        assertNull(api.getExecuteQuest());

        run("@Finn /fermer", "@Finn click 20", "@Finn click 24");
        assertEquals("farmer-kill", api.getExecuteQuest());
        assertEquals(List.of("farmer-sell"), api.getFinishedQuests());
        assertTrue(api.isRealizedQuest("farmer-sell"));
        assertFalse(api.isRealizedQuest("farmer-kill"));
    }
}
