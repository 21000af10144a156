package ru.teltelio.JetPotions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Color;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JetPotionsTest {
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

    /** Joins with the money and a speed and a strength potion, and goes through the menus up to the confirm menu. */
    private static List<String> mixUpToConfirm(String name, int money) {
        return run("@join " + name, "@" + name + " money " + money, "@" + name + " give POTION 1 SPEED", "@" + name + " give POTION 1 STRENGTH",
                "@" + name + " /potion", "@wait 10", "@" + name + " click 0", "@wait 10", "@" + name + " click 0", "@wait 10",
                "@" + name + " click 49", "@wait 10");
    }

    private static List<ItemStack> potions(Player player) {
        List<ItemStack> potions = new ArrayList<>();
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null) {
                potions.add(item);
            }
        }
        return potions;
    }

    @Test
    void commandOpensTheFirstMenuForPlayersOnly() {
        List<String> out = run("@join Alice", "@Alice give POTION 1 SPEED", "@Alice give POTION 1 WATER", "@Alice /potion");
        String menu = out.stream().filter(l -> l.startsWith("[open Alice] Выберите зелье")).findFirst().orElseThrow(() -> new AssertionError(out));
        assertTrue(menu.contains("0: POTION x1 meta{potion=SPEED}"), menu);
        assertFalse(menu.contains("WATER"), menu);
        assertTrue(menu.contains("49: STAINED_GLASS_PANE x1 damage=14 meta{name=§cЗелья не выбраны}"), menu);

        assertTrue(run("potion").contains("Only Players Command!"));
    }

    @Test
    void confirmingTakesBothPotionsAndTheMoneyAndGivesTheMixedPotion() {
        List<String> out = mixUpToConfirm("Bob", 1000);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[open Bob] Подтверждение покупки") && l.contains("§fСтоимость: §d200")), out::toString);

        run("@Bob click 12");
        Player bob = server.getPlayerExact("Bob");
        assertEquals(800, server.getServicesManager().load(Economy.class).getBalance(bob));
        List<ItemStack> left = potions(bob);
        assertEquals(1, left.size(), left::toString);
        PotionMeta meta = (PotionMeta) left.get(0).getItemMeta();
        assertEquals("§dСмешанное зелье", meta.getDisplayName());
        assertEquals(List.of(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, 3600, 0), new PotionEffect(PotionEffectType.SPEED, 3600, 0)),
                meta.getCustomEffects());
        assertTrue(left.get(0).getItemMeta().toString().contains("color=" + Color.fromRGB(16711680)), meta::toString);
    }

    @Test
    void tooLittleMoneyIsRefused() {
        mixUpToConfirm("Carol", 150);
        List<String> out = run("@Carol click 12");
        assertTrue(out.contains("[to Carol] §cУ вас недостаточно денег! Нужно §f200"), out::toString);
        Player carol = server.getPlayerExact("Carol");
        assertEquals(150, server.getServicesManager().load(Economy.class).getBalance(carol));
        assertEquals(2, potions(carol).size());
    }

    @Test
    void confirmingWithoutTheSecondPotionKeepsTheFirstAndTheMoney() {
        mixUpToConfirm("Erin", 1000);
        Player erin = server.getPlayerExact("Erin");
        erin.getInventory().setItem(1, null);
        run("@Erin click 12");
        assertEquals(1000, server.getServicesManager().load(Economy.class).getBalance(erin));
        assertEquals(1, potions(erin).size());
    }

    @Test
    void closingTheMenusClearsThePrice() {
        mixUpToConfirm("Dave", 1000);
        Player dave = server.getPlayerExact("Dave");
        assertEquals(200, CommandPotion.map.get(dave));
        run("@Dave close");
        assertFalse(CommandPotion.map.containsKey(dave));
    }
}
