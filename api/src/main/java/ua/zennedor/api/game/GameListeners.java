/*
 * Bukkit listener that enforces the game's phase rules. Join and quit are forwarded to the game
 * with their broadcast messages suppressed. Most player actions are cancelled unless the phase is
 * GAME and the acting player is not a spectator, and SETUP bypasses those player checks except for
 * hunger and crafting. World-driven changes such as fading, leaf decay, burning, ignition and
 * explosions are cancelled in every phase other than GAME. Every handler runs at LOWEST priority,
 * so it decides first and later listeners see, and may change, the result.
 */
package ua.zennedor.api.game;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Lombok generates the constructor that takes the final game field.
 */
@RequiredArgsConstructor
public class GameListeners implements Listener {

    /**
     * Raw type, so the listener works with any gamer type; it reads the game's protected phase
     * field directly, which the shared package allows.
     */
    private final Game game;

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        event.setJoinMessage(null);
        // Each join creates and registers a gamer in the game; each quit removes it.
        game.joinPlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        event.setQuitMessage(null);
        game.quitPlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityDamageEvent(EntityDamageEvent event) {
        if (game.phase.isSetup()) return;
        // Damage to non-player entities is never cancelled here; for a player in WAITING or END,
        // or a spectator during GAME, it is.
        if (event.getEntityType() != EntityType.PLAYER) return;
        if (!game.phase.isGame() || game.getGamer((Player) event.getEntity()).isSpectator()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractEvent(PlayerInteractEvent event) {
        if (game.phase.isSetup()) return;
        if (!game.phase.isGame() || game.getGamer(event.getPlayer()).isSpectator())
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent event) {
        if (game.phase.isSetup()) return;
        if (!game.phase.isGame() || game.getGamer(event.getPlayer()).isSpectator()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractAtEntityEvent(PlayerInteractAtEntityEvent event) {
        if (game.phase.isSetup()) return;
        if (!game.phase.isGame() || game.getGamer(event.getPlayer()).isSpectator()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onFoodLevelChangeEvent(FoodLevelChangeEvent event) {
        // No SETUP exemption here, so hunger is frozen during setup as well as in WAITING and END;
        // only alive players in GAME get hungry.
        if (!game.phase.isGame() || game.getGamer((Player) event.getEntity()).isSpectator())
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClickEvent(InventoryClickEvent event) {
        // The clicker is cast to Player because the click event gives a HumanEntity.
        if (game.phase.isSetup()) return;
        if (!game.phase.isGame() || game.getGamer((Player) event.getWhoClicked()).isSpectator()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDropItemEvent(PlayerDropItemEvent event) {
        if (game.phase.isSetup()) return;
        if (!game.phase.isGame() || game.getGamer(event.getPlayer()).isSpectator()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerPickupItemEvent(PlayerPickupItemEvent event) {
        if (game.phase.isSetup()) return;
        if (!game.phase.isGame() || game.getGamer(event.getPlayer()).isSpectator()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCraftItemEvent(CraftItemEvent event) {
        // Like food, crafting lacks the SETUP exemption and is cancelled in every phase but GAME,
        // and for spectators during GAME.
        if (!game.phase.isGame() || game.getGamer((Player) event.getWhoClicked()).isSpectator())
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockPlaceEvent(BlockPlaceEvent event) {
        // In SETUP players may place and break blocks freely; otherwise only alive players during
        // GAME can.
        if (game.phase.isSetup()) return;
        if (!game.phase.isGame() || game.getGamer(event.getPlayer()).isSpectator()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreakEvent(BlockBreakEvent event) {
        if (game.phase.isSetup()) return;
        if (!game.phase.isGame() || game.getGamer(event.getPlayer()).isSpectator()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockFadeEvent(BlockFadeEvent event) {
        // World changes have no acting player, so only the phase is checked and SETUP gets no
        // exemption.
        if (!game.phase.isGame()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onLeavesDecayEvent(LeavesDecayEvent event) {
        if (!game.phase.isGame()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBurnEvent(BlockBurnEvent event) {
        if (!game.phase.isGame()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockIgniteEvent(BlockIgniteEvent event) {
        if (!game.phase.isGame()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockExplodeEvent(BlockExplodeEvent event) {
        // The block list is cleared as well as the event being cancelled, so no blocks are
        // destroyed even if a later listener uncancels the event.
        if (!game.phase.isGame()) {
            event.setCancelled(true);
            event.blockList().clear();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityExplodeEvent(EntityExplodeEvent event) {
        // Same rule as for block explosions, applied to explosions caused by entities.
        if (!game.phase.isGame()) {
            event.setCancelled(true);
            event.blockList().clear();
        }
    }
}
