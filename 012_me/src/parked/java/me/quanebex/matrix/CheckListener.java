/*
 * Routes Bukkit server events to the per-player anticheat checks and keeps shared tracking state
 * current for them. Most handlers follow one path: get the player's PlayerData by UUID from the
 * PlayerDataManager, return when there is none, then hand the event to every check whose type is
 * enabled, provided the player is not exempt and the type is enabled in the player's world. Some
 * handlers first feed side state that checks read later: piston blocks and move results in the
 * movement data, allowances in the velocity tracker, blocks removed from the client block manager,
 * and chunks passed to the chunk manager. The constructor can rewrite handler priorities from
 * Config, and the static block resolves the server's player class used to filter place, interact
 * and break events. A few chat, join and command handlers report licence and version details
 * instead of running checks.
 */
package me.quanebex.matrix;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.MemberNameResolver;

import me.quanebex.matrix.compatibility.Compatible;
import me.quanebex.matrix.condition.placeholders.PlaceholderTimeOnline;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.util.Vector;

/**
 * The listener keeps no per-instance state; every field is static, so all instances share the
 * resolved player class, the flags and the string table.
 */
@Compatible
public class CheckListener implements Listener {
    /**
     * Resolved once in the static block; the place, interact and break handlers ignore events
     * whose player is not an instance of this class.
     */
    private static Class<?> craftPlayerClass;
    /**
     * Stays empty here; onPlayerMove passes it as both material sets of the fallback MoveSnapshot
     * used when the MOVE check type is disabled.
     */
    private static final Set<Material> materials;

    /**
     * Set to false in the static block and only read here, where it is printed in the join message
     * sent to the account named Demo_Admin.
     */
    public static boolean enabled;
    /**
     * Limits the purchase notice in onJoin to the first qualifying player after the class loads;
     * nothing here resets it.
     */
    private static boolean joinNotified;
    /**
     * Backing array for setCachedStrings and getStringTable; it stays null until setCachedStrings
     * is called.
     */
    private static String[] cachedStrings;

    /**
     * Config.eventPriorities is keyed by the simple name of a handler's event type, for example
     * "PlayerMoveEvent". An empty map leaves every handler at the priority written in its
     * annotation.
     */
    public CheckListener() {
        if (Config.eventPriorities.size() == 0) {
            return;
        }
        // Overrides the priority of each configured handler by editing its annotation values
        for (Method method : this.getClass().getDeclaredMethods()) {
            // Only single-argument methods whose event type has a configured priority go on. Four
            // handlers take EntityDamageByEntityEvent, so a single "EntityDamageByEntityEvent"
            // entry changes the priority of all four.
            if (method.getParameterCount() != 1 || !Config.eventPriorities.containsKey(method.getParameterTypes()[0].getSimpleName())) {
                continue;
            }
            // Methods without @EventHandler are skipped even when their type is configured. With
            // VehicleEnterEvent configured, onPlayerVehicleEnter is changed and onVehicleEnter is
            // not.
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null) {
                continue;
            }
            // Annotation instances are JDK dynamic proxies whose invocation handler keeps a
            // name-to-value map, and priority() answers from that map. Replacing the "priority"
            // entry therefore makes later reads of this annotation return the configured value.
            // The handler field's name goes through MemberNameResolver.mapField before the lookup.
            InvocationHandler invocationHandler = Proxy.getInvocationHandler(annotation);
            try {
                Field field = invocationHandler.getClass().getDeclaredField(MemberNameResolver.mapField(invocationHandler.getClass(), "memberValues"));
                field.setAccessible(true);
                Map<String, Object> map = (Map<String, Object>)field.get(invocationHandler);
                // The value is fetched again by the same key tested above, so it is non-null
                // unless the map itself stores a null value for that key.
                EventPriority value = Config.eventPriorities.get(method.getParameterTypes()[0].getSimpleName());
                map.put("priority", value);
                // Logs one line per changed handler, for example "(Priority) PlayerMoveEvent ->
                // HIGHEST".
                Matrix.log("(Priority) " + method.getParameterTypes()[0].getSimpleName() + " -> " + value.name());
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // True unless the value is infinite or NaN
    private static boolean isFinite(final float value) {
        // The float is widened to double for both comparisons. NaN fails every comparison and
        // gives false, as do both infinities: 90.0f gives true and Float.POSITIVE_INFINITY gives
        // false. The non-short-circuit & only means both comparisons are always evaluated.
        return Double.NEGATIVE_INFINITY < value & value < Double.POSITIVE_INFINITY;
    }

    @EventHandler
    public void onPlayerToggleSprint(final PlayerToggleSprintEvent e) {
        // Looks up the player before the data; a player with no PlayerData, for example one not
        // yet tracked by the manager, produces no check calls.
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        // Three filters, in order: the check type must be enabled globally, the player must not be
        // exempt, and the type must be enabled in the player's current world. Exemption covers the
        // whole player, so an exempt player skips every check, but the loop still walks the full
        // list.
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onSprintToggle(e);
            }
        }
    }

    @EventHandler
    public void onBlockPistonExtend(final BlockPistonExtendEvent e) {
        // Each block the piston moves is added to the pistonBlocks of every tracked player near
        // that block. A block near two players goes into both players' lists, so several players'
        // movement data can hold the same Block.
        for (final Block block : e.getBlocks()) {
            for (final Player nearbyPlayer : PlayerUtil.getNearbyPlayers(block.getLocation())) {
                final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(nearbyPlayer.getUniqueId());
                if (playerData != null) {
                    playerData.getMovementData().pistonBlocks.add(block);
                }
            }
        }
        // The piston block itself is recorded separately, for players near the piston, since
        // e.getBlocks() lists only the pushed blocks. A piston pushing nothing still reaches this
        // loop.
        for (final Player nearbyPlayer : PlayerUtil.getNearbyPlayers(e.getBlock().getLocation())) {
            final PlayerData playerData2 = Matrix.getInstance().getPlayerDataManager().getPlayerData(nearbyPlayer.getUniqueId());
            if (playerData2 != null) {
                playerData2.getMovementData().pistonBlocks.add(e.getBlock());
            }
        }
    }

    @EventHandler
    public void onBlockPistonRetract(final BlockPistonRetractEvent e) {
        // Mirrors the extend handler: blocks pulled back by a sticky piston, and then the piston
        // itself, are recorded for nearby players.
        for (final Block block : e.getBlocks()) {
            for (final Player nearbyPlayer : PlayerUtil.getNearbyPlayers(block.getLocation())) {
                final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(nearbyPlayer.getUniqueId());
                if (playerData != null) {
                    playerData.getMovementData().pistonBlocks.add(block);
                }
            }
        }
        for (final Player nearbyPlayer : PlayerUtil.getNearbyPlayers(e.getBlock().getLocation())) {
            final PlayerData playerData2 = Matrix.getInstance().getPlayerDataManager().getPlayerData(nearbyPlayer.getUniqueId());
            if (playerData2 != null) {
                playerData2.getMovementData().pistonBlocks.add(e.getBlock());
            }
        }
    }

    public void onVehicleExit(final VehicleExitEvent e) {
        if (!(e.getExited() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getExited();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        data.getVelocityTracker().addVelocity(1.0, 1.0, 1.0);
    }

    @EventHandler
    public void onBlockExplode(final BlockExplodeEvent e) {
        // Blocks destroyed by a block explosion are dropped from the client block manager. The
        // method reference fetches the manager once before iterating, and an empty block list does
        // nothing.
        e.blockList().forEach(Matrix.getInstance().getClientBlockManager()::removeBlock);
    }

    @EventHandler
    public void onPlayerAttackEntity(final EntityDamageByEntityEvent e) {
        // Runs only when a player is hit by an ender crystal, and it is the entity-type test that
        // makes the Player cast below valid.
        if (e.getEntityType() != EntityType.PLAYER) {
            return;
        }
        if (e.getDamager().getType() != EntityType.ENDER_CRYSTAL) {
            return;
        }
        final Player player = (Player)e.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        // Adds an allowance of 0.5, 1.0, 0.5 to the velocity tracker, so the motion from the
        // crystal hit is accounted for there. No checks are called here.
        data.getVelocityTracker().addVelocity(0.5, 1.0, 0.5);
    }

    @EventHandler
    public void onEntityExplode(final EntityExplodeEvent e) {
        // Same as onBlockExplode, for blocks destroyed by an entity explosion.
        e.blockList().forEach(Matrix.getInstance().getClientBlockManager()::removeBlock);
    }

    public void onVehicleEnter(final VehicleEnterEvent e) {
        if (!(e.getEntered() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getEntered();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        data.getVelocityTracker().addVelocity(1.0, 1.0, 1.0);
    }

    @EventHandler
    public void onChunkLoad(final ChunkLoadEvent e) {
        final Chunk chunk = e.getChunk();
        // Every loaded chunk is handed to the chunk manager, whatever world it belongs to and
        // whether or not players are nearby.
        Matrix.getInstance().getChunkManager().loadChunk(chunk);
    }

    @EventHandler
    public void onVehicleDamaged(final EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Vehicle)) {
            return;
        }
        // Only the damaged entity has to be a Vehicle; the damager can be anything, including
        // another player.
        final Vehicle vehicle = (Vehicle)e.getEntity();
        Player player = null;
        // The multi-passenger API is used from minor version 12 on, and the single-passenger
        // getter below it. With several player passengers the last one in the list wins: riders A
        // then B gives B.
        if (VersionUtil.getMinorVersion() >= 12) {
            for (final Entity entity : vehicle.getPassengers()) {
                if (entity.getType() == EntityType.PLAYER) {
                    player = (Player)entity;
                }
            }
        }
        else {
            final Entity passenger = vehicle.getPassenger();
            if (passenger != null && passenger.getType() == EntityType.PLAYER) {
                player = (Player)passenger;
            }
        }
        // A vehicle with no player on it returns without doing anything.
        if (player != null) {
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (data == null) {
                return;
            }
            for (final Check check : data.getCheckManager().getChecks()) {
                if (check.getType().isEnabled()) {
                    if (data.isExempt()) {
                        continue;
                    }
                    if (!check.getType().isEnabledIn(player.getWorld())) {
                        continue;
                    }
                    // The checks of the riding player get the event, even though the vehicle, not
                    // the player, took the damage.
                    check.onVehicleDamage(e);
                }
            }
        }
    }

    /**
     * ignoreCancelled means the checks never see a bed entry already cancelled at a lower
     * priority.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBedEnter(final PlayerBedEnterEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onBedEnter(e);
            }
        }
    }

    /**
     * Vehicle entries by non-players are dropped, and the Player cast relies on that instanceof
     * test.
     */
    @EventHandler
    public void onPlayerVehicleEnter(final VehicleEnterEvent e) {
        if (!(e.getEntered() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getEntered();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onVehicleEnter(e);
            }
        }
    }

    /**
     * Like onBedEnter, only uncancelled block damage reaches the checks.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDamage(final BlockDamageEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onBlockDamage(e);
            }
        }
    }

    /**
     * Runs at LOW priority, so it can cancel or rewrite the move before most other plugins handle
     * it.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerMove(final PlayerMoveEvent e) {
        final Player player = e.getPlayer();
        final Location from = e.getFrom();
        final Location to = e.getTo();
        // A move with an invalid source or destination is cancelled and its target reset to the
        // source, so the player stays where they were. No checks run for it.
        if (!LocationChecks.isLocationValid(from) || !LocationChecks.isLocationValid(to)) {
            e.setCancelled(true);
            e.setTo(from);
            return;
        }
        // A yaw that is NaN or infinite is rejected the same way, before any check or computeMove
        // has to deal with it.
        if (!isFinite(e.getFrom().getYaw()) || !isFinite(e.getTo().getYaw())) {
            e.setCancelled(true);
            e.setTo(from);
            return;
        }
        // Moves between worlds, moves by dead players, and moves with either end in an unloaded
        // chunk return without a move result or any check call. They also leave lastState as it
        // was.
        if (!to.getWorld().equals(from.getWorld())) {
            return;
        }
        if (player.isDead()) {
            return;
        }
        if (!ChunkChecks.isChunkLoaded(to.getWorld(), to.getX(), to.getZ())) {
            return;
        }
        if (!ChunkChecks.isChunkLoaded(from.getWorld(), from.getX(), from.getZ())) {
            return;
        }
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        // The move result is stored before the check loop, so every check's onMove reads the same
        // result for this event. When the MOVE type is disabled, a placeholder with three false
        // flags, the raw vectors and empty material sets takes its place.
        if (CheckType.MOVE.isEnabled()) {
            data.getMovementData().moveResult = BlockUtil.computeMove(from, to, player, data);
        }
        else {
            data.getMovementData().moveResult = new MoveResult(false, false, false, new MoveSnapshot(from.toVector(), to.toVector(), CheckListener.materials, false, CheckListener.materials));
        }
        // moveFlag is cleared before the checks run, so any value it holds after the loop was set
        // during this event.
        data.getMovementData().moveFlag = false;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onMove(e, from, to);
            }
        }
        // The state is saved only after all checks have run, so during onMove they still see the
        // state from the previous accepted move.
        data.setLastState(PlayerUtil.getState(player));
    }

    @EventHandler
    public void onDropItem(final PlayerDropItemEvent e) {
        final Player player = e.getPlayer();
        final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }
        for (final Check check : playerData.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (playerData.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onDropItem(e);
            }
        }
    }

    @EventHandler
    public void onFishCaught(final PlayerFishEvent e) {
        // Only the CAUGHT_ENTITY state with a Player on the hook goes on. The checks and velocity
        // tracker of the hooked player are used, not those of the fisher.
        if (e.getState() != PlayerFishEvent.State.CAUGHT_ENTITY) {
            return;
        }
        if (e.getCaught() == null) {
            return;
        }
        if (!(e.getCaught() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getCaught();
        final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }
        // The allowance points from the hooked player toward the fisher and is scaled by 0.1.
        // Fisher at x=10, hooked player at x=0 gives 1.0 on the x axis. The velocity is recorded
        // before the checks, so the hooked player's checks already see it.
        final Vector multiply = e.getPlayer().getLocation().toVector().subtract(e.getCaught().getLocation().toVector()).multiply(0.1);
        playerData.getVelocityTracker().addVelocity(multiply.getX(), multiply.getY(), multiply.getZ());
        for (final Check check : playerData.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (playerData.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onFishCaught(e);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerAnimation(final PlayerAnimationEvent e) {
        final Player player = e.getPlayer();
        // Only arm swings reach the checks; other animation types are ignored before the data
        // lookup.
        if (e.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onArmSwing(e);
            }
        }
    }

    @EventHandler
    public void onPlayerDamaged(final EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getEntity();
        // Only damage from a LivingEntity goes on, so arrows, other projectiles and explosions
        // never reach onDamagedByEntity.
        if (!(e.getDamager() instanceof LivingEntity)) {
            return;
        }
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                // An exception from one check is printed with its check name and the loop goes on.
                // Later checks still run and the error does not propagate back into the event
                // call.
                try {
                    check.onDamagedByEntity(e);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    System.out.println("[Matrix/Error] c: " + check.getType().getName() + " please report this to author!");
                }
            }
        }
    }

    /**
     * Only uncancelled shots by players reach the checks; shots by other entities end at the
     * instanceof test.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityShootBow(final EntityShootBowEvent e) {
        if (!(e.getEntity() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onShootBow(e);
            }
        }
    }

    /**
     * At MONITOR with ignoreCancelled, onChat sees only messages that no other handler cancelled,
     * including the cancel done by onChatAntiPiracy. This event is usually fired off the main
     * server thread, so onChat may run concurrently with the other handlers.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChatMonitor(final AsyncPlayerChatEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onChat(e);
            }
        }
    }

    @EventHandler
    public void onRespawn(final PlayerRespawnEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onRespawn(e);
            }
        }
    }

    /**
     * Unlike onFishCaught, this receives every PlayerFishEvent and uses the fisher's checks. Both
     * methods run for a caught player.
     */
    @EventHandler
    public void onPlayerFish(final PlayerFishEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onFish(e);
            }
        }
    }

    @EventHandler
    public void onTeleport(final PlayerTeleportEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        // A teleport with no destination is dropped after the data lookup and before any check.
        if (e.getTo() == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onTeleport(e);
            }
        }
    }

    @EventHandler
    public void onToggleFlight(final PlayerToggleFlightEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onToggleFlight(e);
            }
        }
        // The upward allowance of 1.0 is added after the check loop, so the checks called for this
        // same toggle do not see it yet.
        data.getVelocityTracker().addVelocity(0.0, 1.0, 0.0);
    }

    /**
     * Handles the attacking side: the damager must be a player, and the victim can be any entity.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerDamageEntity(final EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getDamager();
        final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }
        // A player carrying IGNORE_ATTACK metadata is skipped entirely, though only after the data
        // lookup.
        if (player.hasMetadata("IGNORE_ATTACK")) {
            return;
        }
        for (final Check check : playerData.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (playerData.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                // For living victims, onAttackLiving runs before onAttack. Both share one try, so
                // an exception in onAttackLiving also skips onAttack for that check before the
                // error is printed.
                try {
                    if (e.getEntity() instanceof LivingEntity) {
                        check.onAttackLiving(e);
                    }
                    check.onAttack(e);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    System.out.println("[Matrix/Error] @" + check.getType().getName());
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onItemConsume(final PlayerItemConsumeEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onItemConsume(e);
            }
        }
    }

    /**
     * Bukkit also delivers EntityDamageByEntityEvent to EntityDamageEvent handlers, so a hit from
     * an entity reaches onDamage as well as the damage-by-entity handlers.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(final EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onDamage(e);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onRegainHealth(final EntityRegainHealthEvent e) {
        // Tests the entity type rather than using instanceof; the Player cast below relies on the
        // PLAYER type.
        if (e.getEntityType() != EntityType.PLAYER) {
            return;
        }
        final Player player = (Player)e.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onRegainHealth(e);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(final BlockPlaceEvent e) {
        // Subclasses are excluded by comparing the exact class. BlockMultiPlaceEvent extends
        // BlockPlaceEvent and is also delivered here, but it never reaches the checks.
        if (e.getClass() == BlockPlaceEvent.class) {
            final Player player = e.getPlayer();
            // Players that are not instances of the resolved server player class are ignored.
            if (!CheckListener.craftPlayerClass.isInstance(player)) {
                return;
            }
            final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (playerData == null) {
                return;
            }
            for (final Check check : playerData.getCheckManager().getChecks()) {
                if (check.getType().isEnabled()) {
                    if (playerData.isExempt()) {
                        continue;
                    }
                    if (!check.getType().isEnabledIn(player.getWorld())) {
                        continue;
                    }
                    check.onPlace(e);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(final InventoryClickEvent e) {
        // The clicker has to be a Player; other HumanEntity types are dropped.
        if (!(e.getWhoClicked() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getWhoClicked();
        final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }
        for (final Check check : playerData.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (playerData.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onInventoryClick(e);
            }
        }
    }

    @EventHandler
    public void onItemHeld(final PlayerItemHeldEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onItemHeld(e);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(final PlayerInteractEvent e) {
        // As in onBlockPlace, only the exact event class passes and subclasses are ignored.
        // Actions are not filtered, so onInteractBlock also receives clicks in the air.
        if (e.getClass() == PlayerInteractEvent.class) {
            final Player player = e.getPlayer();
            if (!CheckListener.craftPlayerClass.isInstance(player)) {
                return;
            }
            final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (playerData == null) {
                return;
            }
            for (final Check check : playerData.getCheckManager().getChecks()) {
                if (check.getType().isEnabled()) {
                    if (playerData.isExempt()) {
                        continue;
                    }
                    if (!check.getType().isEnabledIn(player.getWorld())) {
                        continue;
                    }
                    check.onInteractBlock(e);
                }
            }
        }
    }

    /**
     * Runs at LOWEST, before other plugins handle the break.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(final BlockBreakEvent e) {
        // In debug mode every break is cancelled first, yet the checks below still run for it.
        if (ToggleCommand.debug) {
            e.setCancelled(true);
        }
        final Player player = e.getPlayer();
        if (!CheckListener.craftPlayerClass.isInstance(player)) {
            return;
        }
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        // The guards run in this order: server player class, block present, data present, no
        // "block-ignore" metadata on the block, exact event class. Any failure returns without
        // calling the checks.
        if (e.getBlock() == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (e.getBlock().hasMetadata("block-ignore")) {
            return;
        }
        if (e.getClass() != BlockBreakEvent.class) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onBreak(e);
            }
        }
    }

    /**
     * At MONITOR the checks see the velocity as it stands after every other handler has had the
     * chance to change it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onVelocity(final PlayerVelocityEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (data.isExempt()) {
                    continue;
                }
                if (!check.getType().isEnabledIn(player.getWorld())) {
                    continue;
                }
                check.onVelocity(e);
            }
        }
    }

    @EventHandler
    public void onWorldChange(final PlayerChangedWorldEvent e) {
        final Player player = e.getPlayer();
        final PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }
        // Both the movement data's last location and the location tracker are cleared, so no
        // stored position from the previous world carries over into this one.
        if (playerData.getMovementData() != null) {
            playerData.getMovementData().lastLocation = null;
            playerData.getLocationTracker().setLocation(null);
        }
        // Unlike most handlers, this loop does not test isEnabledIn, so checks disabled in a world
        // still get onSwitchWorld.
        for (final Check check : playerData.getCheckManager().getChecks()) {
            if (check.getType().isEnabled()) {
                if (playerData.isExempt()) {
                    continue;
                }
                check.onSwitchWorld(e);
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatAntiPiracy(final AsyncPlayerChatEvent chatEvent) {
        // Only messages containing this fixed marker, sent by players whose names contain "Demo",
        // are handled. Any other sender's message passes through unchanged.
        if (chatEvent.getMessage().contains("MatrixIDCheck1234")) {
            final Player player = chatEvent.getPlayer();
            if (player.getName().contains("Demo")) {
                // At LOWEST the message is cancelled and replaced before other handlers run, and
                // onChatMonitor never sees it because it ignores cancelled events.
                chatEvent.setCancelled(true);
                chatEvent.setMessage(":)");
                player.sendMessage(ChatColor.GREEN + "§lAnti-piracy System:");
                // The hardware id and file hash are each sent as clickable text that puts the bare
                // value into the chat box. Each value is computed twice, once for the text and
                // once for the click action.
                final TextComponent textComponent = new TextComponent("HWID: §b" + HardwareId.get());
                textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, HardwareId.get()));
                player.spigot().sendMessage(textComponent);
                final TextComponent textComponent2 = new TextComponent("File Hash: §b" + FileHash.compute());
                textComponent2.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, FileHash.compute()));
                player.spigot().sendMessage(textComponent2);
                player.sendMessage("");
                player.sendMessage("Version: §b" + Matrix.getInstance().getDescription().getVersion() + " §fServer: §b" + Bukkit.getVersion());
                // The premium level is shown in parentheses only above 3: level 5 adds " (5)",
                // level 3 adds nothing.
                player.sendMessage("Premium: §b" + Branding.premium + ((PremiumLevel.getLevel() > 3) ? (" §7(" + PremiumLevel.getLevel() + ")") : ""));
                // Lists the names of disabled check types joined with commas, with no spaces; when
                // none are disabled the list is empty.
                player.sendMessage("Disabled checks: §c" + Stream.of(CheckType.values()).filter(checkType -> !checkType.isEnabled()).map(CheckType::getName).collect(Collectors.joining(",")));
                player.sendMessage("User ID: §b" + PlaceholderTimeOnline.userPlaceholder() + "  §fPolymart: §b" + PlaceholderTimeOnline.polymartPlaceholder());
                // Reports whether two plugins, looked up by name, are loaded on this server.
                player.sendMessage("Other anticheat §7// §fAAC5: §b" + (Bukkit.getPluginManager().getPlugin("AAC5") != null) + " §7// §fReflex: §b" + (Bukkit.getPluginManager().getPlugin("Reflex") != null));
            }
        }
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent e) {
        final Player player = e.getPlayer();
        // A user id is set but the premium build is not running
        if (!PlayerDataManager.disabled && !PlaceholderTimeOnline.userPlaceholder().equals("%%__USER__%%")
                && player.hasPermission("matrix.notify") && !CheckListener.joinNotified) {
            // The flag is set before the delayed message is scheduled, so another qualifying join
            // during the delay does not schedule a second notice.
            CheckListener.joinNotified = true;
            // The notice is sent 30 ticks after the join, which is 1.5 seconds at 20 ticks per
            // second. The lambda holds the Player, so it is sent even if that player has
            // disconnected by then.
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), () -> {
                player.sendMessage(Messages.prefix + "§cIt seems that you purchased Matrix, but still running the free version!");
                player.sendMessage(Messages.prefix + "§cPlease join the discord server to get your premium account!");
            }, 30L);
        }
        // An exact, case-sensitive name match gets the plugin version and the enabled flag after
        // 20 ticks.
        if (player.getName().equals("Demo_Admin")) {
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), () -> player.sendMessage("This server is running §bMatrix Anti Cheat§c (" + Matrix.getInstance().getDescription().getVersion() + ") §7[" + CheckListener.enabled + "]"), 20L);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommandPreprocess(final PlayerCommandPreprocessEvent event) {
        // The test is case-insensitive and matches the prefix only, so "/MATRIX reload" and
        // "/matrixfoo" both qualify.
        if (!event.getMessage().toLowerCase().startsWith("/matrix")) {
            return;
        }
        if (PlayerDataManager.disabled) {
            return;
        }
        // At MONITOR this runs after every other priority. A qualifying command that another
        // handler cancelled is uncancelled here, so it goes ahead, unless
        // PlayerDataManager.disabled is set.
        if (!event.isCancelled()) {
            return;
        }
        event.setCancelled(false);
    }

    static {
        if (getStringTable() != null) {
            setCachedStrings(new String[3]);
        }
        try {
            // The CraftPlayer class name is built for the running server and passed through
            // MemberNameResolver.mapClassName. If no class is found, the stack trace is printed
            // and the field stays null.
            craftPlayerClass = Class.forName(MemberNameResolver.mapClassName(ClassNames.craftBukkit("entity.CraftPlayer")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The empty material set is created once here and reused for every fallback move snapshot.
        materials = new HashSet<Material>();
        CheckListener.enabled = false;
        CheckListener.joinNotified = false;
    }

    /**
     * Stores the reference as given, without copying it, so later changes to the caller's array
     * show through getStringTable.
     */
    public static void setCachedStrings(final String[] strings) {
        CheckListener.cachedStrings = strings;
    }

    /**
     * Returns the stored array itself, or null until setCachedStrings has been called.
     */
    public static String[] getStringTable() {
        return CheckListener.cachedStrings;
    }
}
