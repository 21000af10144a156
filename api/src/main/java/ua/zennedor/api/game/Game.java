/*
 * Base for a single-world minigame, built around a phase field and a map of gamers. The
 * constructor freezes the first loaded world at a fixed time, wipes its entities and loaded
 * chunks, and hooks GameListeners, which route joins and quits back into joinPlayer and
 * quitPlayer. Each joining player is wrapped by the subclass's createGamer, then made alive while
 * waiting or a spectator otherwise. start and end move the phase to GAME and END, and reset
 * returns it to WAITING after onRestore; the listeners read that same field to decide what to
 * cancel.
 */
package ua.zennedor.api.game;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

import ua.zennedor.api.game.event.GamerJoinEvent;
import ua.zennedor.api.game.event.GamerLeaveEvent;
import ua.zennedor.api.utils.ChunkUtils;
import ua.zennedor.api.utils.CollidesUtils;

public abstract class Game<G extends GamePlayer> {

    protected final Plugin plugin;
    protected GamePhase phase = GamePhase.WAITING;
    /**
     * Keyed by lowercase player name so lookups are case-insensitive; getGamer must lowercase the
     * same way before reading.
     */
    private final Map<String, G> gamers = Maps.newHashMap();

    public Game(Plugin plugin) {
        this.plugin = plugin;
        ConfigurationSerialization.registerClass(GameLocation.class);
        ConfigurationSerialization.registerClass(GameTitle.class);
        // Only the first world Bukkit returns is managed; autosave is turned off so in-game
        // changes stay off disk, which the unload without save in resetWorld relies on.
        World world = Bukkit.getWorlds().get(0);
        world.setAutoSave(false);
        world.setTime(6000);
        world.setGameRuleValue("doDaylightCycle", "false");
        resetWorld(world);
        plugin.getServer().getPluginManager().registerEvents(new GameListeners(this), plugin);
    }

    protected abstract G createGamer(Player player);

    protected abstract void onStart();

    protected abstract void onEnd();

    protected abstract void onRestore();

    public Collection<G> getGamers() {
        return gamers.values();
    }

    public Collection<G> getAliveGamers() {
        // Builds a new set on each call, so the result is a snapshot and changing it does not
        // touch the gamers map.
        return gamers.values().stream().filter(gamer -> !gamer.isSpectator()).collect(Collectors.toSet());
    }

    public Collection<G> getSpectatorGamers() {
        return gamers.values().stream().filter(GamePlayer::isSpectator).collect(Collectors.toSet());
    }

    public G getGamer(String playerName) {
        return gamers.get(playerName.toLowerCase());
    }

    public G getGamer(Player player) {
        return getGamer(player.getName());
    }

    public int getGamersSize() {
        return gamers.size();
    }

    public void start() {
        phase = GamePhase.GAME;
        onStart();
    }

    public void end() {
        phase = GamePhase.END;
        onEnd();
        // Spectators keep their flag, but each becomes visible to alive players again while still
        // hiding other spectators from its own view.
        getSpectatorGamers().forEach(gamer -> showPlayer(gamer.getPlayer()));
    }

    public void reset() {
        long timestamp0 = System.currentTimeMillis();
        // Despawns all non-player entities and unloads the loaded chunks without saving, so blocks reload as
        // they are on disk. This runs before onRestore so that subclasses rebuild on a clean
        // world.
        resetWorld(Bukkit.getWorlds().get(0));
        onRestore();
        phase = GamePhase.WAITING;
        long timestamp1 = System.currentTimeMillis();
        plugin.getLogger().log(Level.INFO, "Game restored. [{0}ms]", timestamp1 - timestamp0);
    }

    public void setAlive(G gamer) {
        Player player = gamer.getPlayer();
        gamer.setSpectator(false);
        showPlayer(player);
        resetPlayer(player);
    }

    public void setSpectator(G gamer) {
        Player player = gamer.getPlayer();
        gamer.setSpectator(true);
        hidePlayer(player);
        resetPlayer(player);
    }

    private void hidePlayer(Player player) {
        // Alive players stop seeing this player, this player is made to see every spectator, and
        // entity collisions are disabled for it.
        getAliveGamers().forEach(gamer -> gamer.getPlayer().hidePlayer(player));
        getSpectatorGamers().forEach(gamer -> player.showPlayer(gamer.getPlayer()));
        CollidesUtils.setCollidesWithEntities(player, false);
    }

    private void showPlayer(Player player) {
        getAliveGamers().forEach(gamer -> gamer.getPlayer().showPlayer(player));
        getSpectatorGamers().forEach(gamer -> player.hidePlayer(gamer.getPlayer()));
        CollidesUtils.setCollidesWithEntities(player, true);
    }

    /**
     * Returns the player to a bare survival state: empty inventory and armor, no effects, full
     * food, max health 20 and health 20, zero experience, and fly and walk speeds of 0.1 and 0.2.
     */
    private void resetPlayer(Player player) {
        player.closeInventory();
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        player.getActivePotionEffects().forEach(potionEffect -> player.removePotionEffect(potionEffect.getType()));
        player.setGameMode(GameMode.SURVIVAL);
        player.setAllowFlight(false);
        player.setVelocity(new Vector(0, 0, 0));
        player.setFireTicks(0);
        player.setFallDistance(0);
        player.setFoodLevel(20);
        player.setMaxHealth(20);
        player.setHealth(20);
        player.setExp(0);
        player.setLevel(0);
        player.setFlySpeed(0.1F);
        player.setWalkSpeed(0.2F);
    }

    private void resetWorld(World world) {
        // Players are excluded so that online players survive the wipe; every other entity is
        // removed.
        world.getEntities().stream().filter(entity -> !(entity instanceof Player)).forEach(Entity::remove);
        for (Chunk chunk : world.getLoadedChunks()) {
            ChunkUtils.unloadChunkWithoutSave(chunk);
        }
    }

    protected void joinPlayer(Player player) {
        G gamer = createGamer(player);
        // The gamer is stored before setAlive or setSpectator so that the visibility loops over
        // the alive and spectator sets already include it.
        gamers.put(player.getName().toLowerCase(), gamer);
        // Only WAITING admits alive players; a join during GAME, END or SETUP makes the newcomer a
        // spectator.
        if (phase.isWaiting()) {
            setAlive(gamer);
        } else {
            setSpectator(gamer);
        }
        Bukkit.getPluginManager().callEvent(new GamerJoinEvent<>(gamer));
    }

    protected void quitPlayer(Player player) {
        // The removed gamer is passed to the leave event; if no entry existed under the lowercase
        // name, the event receives null.
        Bukkit.getPluginManager().callEvent(new GamerLeaveEvent<>(gamers.remove(player.getName().toLowerCase())));
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /**
     * Sets the phase directly, without running the onStart, onEnd or onRestore hooks that start,
     * end and reset call.
     */
    public void setPhase(GamePhase phase) {
        this.phase = phase;
    }

    public GamePhase getPhase() {
        return phase;
    }
}
