package ua.zennedor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.zennedor.api.game.Game;
import ua.zennedor.api.game.GamePhase;
import ua.zennedor.api.game.GamePlayer;
import ua.zennedor.api.game.event.GamerJoinEvent;
import ua.zennedor.api.game.event.GamerLeaveEvent;

/** A game as a minigame plug-in would make one on the api. */
class GameTest {
    @TempDir
    static File folder;
    static CraftServer server;
    static TestGame game;

    static class TestGame extends Game<GamePlayer> {
        TestGame(Plugin plugin) {
            super(plugin);
        }

        @Override
        protected GamePlayer createGamer(Player player) {
            return new GamePlayer(player);
        }

        @Override
        protected void onStart() {
            plugin.getLogger().info("started");
        }

        @Override
        protected void onEnd() {
            plugin.getLogger().info("ended");
        }

        @Override
        protected void onRestore() {
            plugin.getLogger().info("restoring");
        }
    }

    public static class GamerLog implements Listener {
        @EventHandler
        public void onJoin(GamerJoinEvent<GamePlayer> event) {
            Bukkit.getLogger().info("gamer joined " + event.getPlayer().getName() + (event.getGamer().isSpectator() ? " as spectator" : " alive"));
        }

        @EventHandler
        public void onLeave(GamerLeaveEvent<GamePlayer> event) {
            Bukkit.getLogger().info("gamer left " + event.getPlayer().getName());
        }
    }

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
        game = new TestGame(Init.getPlugin());
        server.getPluginManager().registerEvents(new GamerLog(), Init.getPlugin());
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

    private static boolean cancelled(Event event) {
        server.getPluginManager().callEvent(event);
        return ((Cancellable) event).isCancelled();
    }

    @Test
    void gameGoesThroughItsPhasesResetsItsWorldAndMakesLateJoinersSpectators() {
        game.setPhase(GamePhase.WAITING);
        List<String> joined = run("@join Alice");
        assertTrue(joined.contains("[INFO] gamer joined Alice alive"), joined::toString);
        assertFalse(joined.stream().anyMatch(l -> l.contains("joined the game")), joined::toString);

        assertTrue(during(game::start).contains("[INFO] [ZennedorAPI] started"));
        assertEquals(GamePhase.GAME, game.getPhase());
        List<String> late = run("@join Bob");
        assertTrue(late.contains("[INFO] gamer joined Bob as spectator"), late::toString);
        Player alice = server.getPlayerExact("Alice");
        Player bob = server.getPlayerExact("Bob");
        assertFalse(alice.canSee(bob));

        assertTrue(during(game::end).contains("[INFO] [ZennedorAPI] ended"));
        assertEquals(GamePhase.END, game.getPhase());
        assertTrue(alice.canSee(bob));

        World world = server.getWorld("world");
        world.getBlockAt(5, 4, 5).setType(Material.STONE);
        world.dropItem(new Location(world, 5, 5, 5), new ItemStack(Material.DIAMOND));
        List<String> reset = during(game::reset);
        assertTrue(reset.contains("[INFO] [ZennedorAPI] restoring"), reset::toString);
        assertTrue(reset.stream().anyMatch(l -> l.matches("\\[INFO] \\[ZennedorAPI] Game restored\\. \\[\\d+ms]")), reset::toString);
        assertEquals(Material.AIR, world.getBlockAt(5, 4, 5).getType());
        assertFalse(world.getEntities().stream().anyMatch(e -> e instanceof Item));
        assertEquals(GamePhase.WAITING, game.getPhase());

        List<String> left = run("@quit Bob");
        assertTrue(left.contains("[INFO] gamer left Bob"), left::toString);
        assertFalse(left.stream().anyMatch(l -> l.contains("left the game")), left::toString);
        assertNull(game.getGamer("Bob"));
    }

    @Test
    void resetLeavesThePlayersInTheWorld() {
        run("@join Erin");
        game.reset();
        assertFalse(server.getPlayerExact("Erin").isDead());
    }

    @Test
    void listenersBlockPlayersOutsideTheGameAndSpectatorsInIt() {
        run("@join Carol", "@join Dave");
        Player carol = server.getPlayerExact("Carol");
        Player dave = server.getPlayerExact("Dave");
        Block block = server.getWorld("world").getBlockAt(20, 3, 20);

        game.setPhase(GamePhase.WAITING);
        assertTrue(cancelled(new BlockBreakEvent(block, carol)));
        assertTrue(cancelled(new EntityDamageEvent(carol, EntityDamageEvent.DamageCause.FALL, 2)));
        assertTrue(cancelled(new FoodLevelChangeEvent(carol, 19)));
        BlockExplodeEvent explosion = new BlockExplodeEvent(block, new ArrayList<>(List.of(block)), 1);
        assertTrue(cancelled(explosion));
        assertTrue(explosion.blockList().isEmpty());

        game.setPhase(GamePhase.GAME);
        game.setSpectator(game.getGamer(dave));
        assertFalse(cancelled(new BlockBreakEvent(block, carol)));
        assertFalse(cancelled(new EntityDamageEvent(carol, EntityDamageEvent.DamageCause.FALL, 2)));
        assertTrue(cancelled(new BlockBreakEvent(block, dave)));
        assertTrue(cancelled(new EntityDamageEvent(dave, EntityDamageEvent.DamageCause.FALL, 2)));

        game.setPhase(GamePhase.SETUP);
        assertFalse(cancelled(new BlockBreakEvent(block, dave)));
        assertTrue(cancelled(new LeavesDecayEvent(block)));
    }
}
