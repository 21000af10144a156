package ru.solrovo.customitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomItemsTest {
    @TempDir
    static File folder;
    static CraftServer server;
    static World world;

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
        world = server.getWorld("world");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static List<String> run(String... lines) {
        return server.console().run(lines);
    }

    private static PlayerInventory inventory(String name) {
        return server.getPlayerExact(name).getInventory();
    }

    private static String customName(ItemStack item) {
        CustomItems customItem = CustomItemsPlugin.getPlugin().getManager().getItem(item);
        return customItem == null ? null : customItem.getName();
    }

    private static PotionEffect effect(Player player, PotionEffectType type) {
        return player.getActivePotionEffects().stream().filter(x -> x.getType().equals(type)).findAny().orElse(null);
    }

    @Test
    void giveHandsTheItemAndReloadReadsTheConfigAgain() throws IOException {
        run("@join Alice");
        assertTrue(run("@Alice /customitems give Alice melt").contains("[to Alice] §cYou may not do that."));
        assertTrue(run("customitems give Alice nothing").contains("There is no custom item nothing."));
        assertTrue(run("customitems give Alice melt").contains("Gave Smelting pickaxe to Alice."));
        ItemStack given = inventory("Alice").getItemInMainHand();
        assertEquals("melt", customName(given));
        assertNull(customName(new ItemStack(Material.DIAMOND_PICKAXE)));

        Path config = folder.toPath().resolve("plugins/CustomItems/config.yml");
        Files.writeString(config, Files.readString(config).replace("'&6Smelting pickaxe'", "'&6Ore smelter'"));
        assertTrue(run("customitems reload").contains("Custom items reloaded."));
        assertTrue(run("customitems give Alice melt").contains("Gave Ore smelter to Alice."));
        assertEquals("melt", customName(given));
    }

    @Test
    void meltToolPutsSmeltedOreIntoTheInventory() {
        run("@join Miner", "@Miner hold COAL_ORE", "@Miner place 2 4 5", "@Miner hold SAND", "@Miner place 3 4 5",
                "customitems give Miner melt", "@Miner break 2 4 5", "@Miner break 3 4 5", "@Miner break 4 3 5");
        assertEquals(Material.AIR, world.getBlockAt(2, 4, 5).getType());
        assertEquals(Material.AIR, world.getBlockAt(3, 4, 5).getType());
        assertTrue(inventory("Miner").contains(Material.COAL));
        assertTrue(inventory("Miner").contains(Material.GLASS));
        assertFalse(inventory("Miner").contains(Material.DIRT));
    }

    @Test
    void radiusToolBreaksTheBlocksAround() {
        run("@join Digger", "customitems give Digger radius", "@Digger break 10 2 10");
        for (int x = 9; x <= 11; x++) {
            for (int y = 1; y <= 3; y++) {
                assertEquals(Material.AIR, world.getBlockAt(x, y, 11).getType());
            }
        }
        assertEquals(Material.DIRT, world.getBlockAt(12, 2, 10).getType());
        assertEquals(Material.BEDROCK, world.getBlockAt(10, 0, 10).getType());
    }

    @Test
    void regionToolRefusesBlacklistedBlocksAndRestoresTheOthers() {
        run("@join Warden", "@Warden hold CHEST", "@Warden place 40 4 40", "customitems give Warden region");
        assertTrue(run("@Warden break 40 4 40").contains("[to Warden] §cThis tool cannot break that block."));
        assertEquals(Material.CHEST, world.getBlockAt(40, 4, 40).getType());

        run("@Warden break 42 3 40", "@wait 99");
        assertEquals(Material.AIR, world.getBlockAt(42, 3, 40).getType());
        run("@wait 1");
        assertEquals(Material.GRASS, world.getBlockAt(42, 3, 40).getType());
    }

    @Test
    void enderChestItemOpensTheEnderChestUsingOneItem() {
        run("@join Traveller", "customitems give Traveller enderchest", "customitems give Traveller enderchest");
        assertEquals(2, inventory("Traveller").getItemInMainHand().getAmount());
        assertTrue(run("@Traveller use").contains("[open Traveller] Ender Chest"));
        assertEquals(1, inventory("Traveller").getItemInMainHand().getAmount());
        run("@Traveller close", "@Traveller use", "@Traveller close");
        assertFalse(run("@Traveller use").contains("[open Traveller] Ender Chest"));
    }

    @Test
    void swordPutsItsEffectsOnTheVictim() {
        run("@join Attacker", "@join Victim", "customitems give Attacker sword", "@Attacker attack Victim");
        Player victim = server.getPlayerExact("Victim");
        assertEquals(new PotionEffect(PotionEffectType.SLOW, 100, 1), effect(victim, PotionEffectType.SLOW));
        assertEquals(new PotionEffect(PotionEffectType.POISON, 60, 0), effect(victim, PotionEffectType.POISON));
    }

    @Test
    void fullSetAndRuneInTheOffHandGiveTheirEffects() {
        run("@join Knight");
        for (String piece : new String[] {"helmet", "chestplate", "leggings"}) {
            run("customitems give Knight knight-" + piece, "@Knight use");
        }
        run("@wait 2");
        Player knight = server.getPlayerExact("Knight");
        assertTrue(knight.getActivePotionEffects().isEmpty(), knight.getActivePotionEffects()::toString);
        run("customitems give Knight knight-boots", "@Knight use", "@wait 2");
        for (PotionEffectType type : new PotionEffectType[] {PotionEffectType.NIGHT_VISION, PotionEffectType.DAMAGE_RESISTANCE,
                PotionEffectType.FIRE_RESISTANCE, PotionEffectType.JUMP}) {
            assertTrue(effect(knight, type).getDuration() > 1000000, type::toString);
        }

        run("@join Mage", "customitems give Mage rune", "@wait 2");
        Player mage = server.getPlayerExact("Mage");
        assertNull(effect(mage, PotionEffectType.SPEED));
        run("@Mage swap", "@wait 2");
        assertEquals(1, effect(mage, PotionEffectType.SPEED).getAmplifier());
        run("@Mage swap", "@wait 1");
        assertNull(effect(mage, PotionEffectType.SPEED));
    }

    @Test
    void setAndRunePutOnTogetherGiveBothEffects() {
        run("@join Paladin");
        for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
            run("customitems give Paladin knight-" + piece, "@Paladin use");
        }
        run("customitems give Paladin rune", "@Paladin swap", "@wait 2");
        Player paladin = server.getPlayerExact("Paladin");
        assertEquals(1, effect(paladin, PotionEffectType.SPEED).getAmplifier());
        assertTrue(effect(paladin, PotionEffectType.JUMP).getDuration() > 1000000);
    }

    @Test
    void creativeUseIsRefusedWithoutBypass() {
        run("@join Builder", "@Builder gamemode creative", "customitems give Builder enderchest");
        List<String> refused = run("@Builder use");
        assertTrue(refused.contains("[to Builder] §cCustom items cannot be used in creative mode."), refused::toString);
        assertFalse(refused.contains("[open Builder] Ender Chest"), refused::toString);
        assertTrue(run("@Builder perm control.bypass", "@Builder use").contains("[open Builder] Ender Chest"));
    }

    @Test
    void customItemsCannotBePlaced() {
        run("@join Mason", "customitems give Mason enderchest", "@Mason place 50 4 50");
        assertEquals(Material.AIR, world.getBlockAt(50, 4, 50).getType());
        assertEquals(1, inventory("Mason").getItemInMainHand().getAmount());
        run("@Mason hold ENDER_CHEST", "@Mason place 51 4 50");
        assertEquals(Material.ENDER_CHEST, world.getBlockAt(51, 4, 50).getType());
    }

    @Test
    void quitRemovesTheLongEffects() {
        run("@join Leaver", "@join Hitter", "customitems give Leaver rune", "@Leaver swap", "@wait 2",
                "customitems give Hitter sword", "@Hitter attack Leaver");
        Player leaver = server.getPlayerExact("Leaver");
        assertTrue(effect(leaver, PotionEffectType.SPEED).getDuration() > 1000000);
        run("@quit Leaver");
        assertNull(effect(leaver, PotionEffectType.SPEED));
        assertEquals(60, effect(leaver, PotionEffectType.POISON).getDuration());
    }
}
