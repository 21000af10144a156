package ua.zennedor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.zennedor.api.game.GamePlayer;
import ua.zennedor.api.hologram.api.Hologram;
import ua.zennedor.api.hologram.api.ItemLine;
import ua.zennedor.api.hologram.bukkit.BukkitHologram;
import ua.zennedor.api.menu.Menu;
import ua.zennedor.api.scoreboard.ScoreboardManager;
import ua.zennedor.api.utils.ItemUtils;
import ua.zennedor.api.utils.PlayerUtils;
import ua.zennedor.api.utils.TitleAPI;

/** The api's calls as another plug-in makes them, in the stand-in server. */
class ApiTest {
    @TempDir
    static File folder;
    static CraftServer server;

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
        server.console().run("@join Alice", "@join Bob", "@join Carol");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static List<String> run(String... lines) {
        return server.console().run(lines);
    }

    private static List<String> during(Runnable action) {
        int before = server.output().size();
        action.run();
        List<String> all = server.output();
        return new ArrayList<>(all.subList(before, all.size()));
    }

    private static Player player(String name) {
        return server.getPlayerExact(name);
    }

    @Test
    void menuRunsTheActionOfTheClickedSlot() {
        Player alice = player("Alice");
        Menu menu = new Menu(alice, 1, "Shop");
        menu.addItem(2, new ItemStack(Material.DIAMOND), click -> alice.sendMessage("bought with " + click));
        menu.addItem(4, new ItemStack(Material.STONE));
        menu.setCloseAction(() -> alice.sendMessage("shop closed"));

        assertEquals(List.of("[open Alice] Shop\n  2: DIAMOND x1\n  4: STONE x1"), during(menu::open));
        assertEquals(List.of("[to Alice] bought with LEFT"), run("@Alice click 2"));
        assertEquals(List.of(), run("@Alice click 4"));
        assertEquals(Material.STONE, menu.getItem(4).getType());
        assertEquals(List.of("[to Alice] shop closed"), run("@Alice close"));
    }

    @Test
    void scoreboardShowsItsLinesAndIsRemovedOnQuit() {
        run("@join Dave");
        List<String> shown = during(() -> ScoreboardManager.sendBoard(player("Dave"), "§6Arena", List.of("Kills: 3", "Deaths: 1")));
        assertEquals(List.of(
                "[packet Dave] SCOREBOARD_OBJECTIVE strings=[chromoboard, chromoboard] integers=[0]",
                "[packet Dave] SCOREBOARD_DISPLAY_OBJECTIVE integers=[1] strings=[chromoboard]",
                "[packet Dave] SCOREBOARD_OBJECTIVE strings=[chromoboard, §6Arena] integers=[2]",
                "[packet Dave] SCOREBOARD_TEAM strings=[chromoboard0, chromoboard0, Deaths: 1, ] integers=[-1, 0] Collection=[[§0§r]]",
                "[packet Dave] SCOREBOARD_SCORE strings=[§0§r, chromoboard] integers=[0] scoreboardActions=[CHANGE]",
                "[packet Dave] SCOREBOARD_TEAM strings=[chromoboard1, chromoboard1, Kills: 3, ] integers=[-1, 0] Collection=[[§1§r]]",
                "[packet Dave] SCOREBOARD_SCORE strings=[§1§r, chromoboard] integers=[1] scoreboardActions=[CHANGE]"), shown);

        List<String> changed = during(() -> ScoreboardManager.sendLines(player("Dave"), List.of("Kills: 4")));
        assertEquals(List.of(
                "[packet Dave] SCOREBOARD_TEAM strings=[chromoboard0, chromoboard0, Kills: 4, ] integers=[-1, 2]",
                "[packet Dave] SCOREBOARD_TEAM strings=[chromoboard1] integers=[-1, 1]",
                "[packet Dave] SCOREBOARD_SCORE strings=[§1§r, chromoboard] integers=[1] scoreboardActions=[REMOVE]"), changed);

        List<String> quit = run("@quit Dave");
        assertTrue(quit.contains("[packet Dave] SCOREBOARD_TEAM strings=[chromoboard0] integers=[-1, 1]"), quit::toString);
        assertTrue(quit.contains("[packet Dave] SCOREBOARD_OBJECTIVE strings=[chromoboard] integers=[1]"), quit::toString);
    }

    @Test
    void hologramSpawnsItsLinesDownwardAndDeletesThem() {
        World world = server.getWorld("world");
        Hologram hologram = BukkitHologram.create(new Location(world, 10, 8, 10));
        hologram.addTextLine("§eWelcome");
        hologram.addItemLine(new ItemStack(Material.DIAMOND));
        hologram.addTextLine("");

        Map<Double, Entity> byHeight = world.getEntities().stream().filter(e -> !(e instanceof Player))
                .collect(Collectors.toMap(e -> e.getLocation().getY(), e -> e));
        assertEquals(3, byHeight.size());
        assertEquals("§eWelcome", ((ArmorStand) byHeight.get(8.0)).getCustomName());
        assertEquals(Material.DIAMOND, ((Item) byHeight.get(7.75)).getItemStack().getType());
        assertEquals("", byHeight.get(7.5).getCustomName());

        hologram.removeLine(0);
        hologram.setLocation(new Location(world, 10, 9, 10));
        assertEquals(Material.DIAMOND, ((ItemLine) hologram.getLine(0)).getItemStack().getType());
        assertEquals(9.0, ((Item) world.getEntities().stream().filter(e -> e instanceof Item).findFirst().get()).getLocation().getY());

        hologram.delete();
        assertTrue(world.getEntities().stream().allMatch(e -> e instanceof Player));
    }

    @Test
    void hologramLineAddedAfterARemovalGoesBelowTheOthers() {
        World world = server.getWorld("world");
        Hologram hologram = BukkitHologram.create(new Location(world, 30, 8, 30));
        hologram.addTextLine("one");
        hologram.addTextLine("two");
        hologram.removeLine(0);
        hologram.addTextLine("three");
        assertEquals(2, world.getEntities().stream().filter(e -> e instanceof ArmorStand && e.getLocation().getX() == 30)
                .map(e -> e.getLocation().getY()).distinct().count());
        hologram.delete();
    }

    @Test
    void titleApiSendsTitleSubtitleAndActionBar() {
        assertEquals(List.of(
                "[packet Bob] PacketPlayOutTitle TITLE Round 2",
                "[packet Bob] PacketPlayOutTitle TIMES 10 70 20",
                "[packet Bob] PacketPlayOutTitle SUBTITLE Fight!",
                "[packet Bob] PacketPlayOutTitle TIMES 10 70 20"),
                during(() -> TitleAPI.sendTitle(player("Bob"), "Round 2", "Fight!", 10, 70, 20)));
        assertEquals(List.of("[packet Bob] PacketPlayOutChat GAME_INFO Say \"hi\" \\o/"),
                during(() -> TitleAPI.sendActionbar(player("Bob"), "Say \"hi\" \\o/")));
    }

    @Test
    void itemUtilsBuildsAnItemFromAConfigSection() throws Exception {
        YamlConfiguration section = new YamlConfiguration();
        section.loadFromString("material: '35:14'\namount: 3\ndisplayName: '&cRed wool'\nlore: ['&7Soft']\nenchants:\n  durability: 2\n");
        ItemStack wool = ItemUtils.getItemFromSection(section);
        assertEquals(Material.WOOL, wool.getType());
        assertEquals(14, wool.getDurability());
        assertEquals(3, wool.getAmount());
        assertEquals("§cRed wool", wool.getItemMeta().getDisplayName());
        assertEquals(List.of("§7Soft"), wool.getItemMeta().getLore());
        assertEquals(2, wool.getEnchantmentLevel(Enchantment.DURABILITY));
        assertEquals("Красная шерсть x3 (Прочность II)", ItemUtils.itemToString(wool));

        YamlConfiguration plain = new YamlConfiguration();
        plain.loadFromString("material: DIAMOND_SWORD\n");
        ItemStack sword = ItemUtils.getItemFromSection(plain);
        assertEquals(Material.DIAMOND_SWORD, sword.getType());
        assertEquals(1, sword.getAmount());
        assertFalse(sword.hasItemMeta());
    }

    @Test
    void playerUtilsReadsVaultPrefixGroupAndMoney() {
        run("@Carol prefix &a[VIP]", "@Carol groups vip default", "@Carol money 50");
        Player carol = player("Carol");
        assertEquals("&a[VIP]", PlayerUtils.getPrefix(carol));
        assertEquals("vip", PlayerUtils.getGroup(carol));
        assertEquals("§a[VIP]Carol", new GamePlayer(carol).getDisplayName());

        PlayerUtils.addMoney(carol, 25);
        PlayerUtils.removeMoney(carol, 100);
        assertEquals(75.0, PlayerUtils.getMoney(carol));
    }
}
