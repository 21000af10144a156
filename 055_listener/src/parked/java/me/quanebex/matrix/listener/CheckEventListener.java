/*
 * Routes server events to a player's anticheat checks and records world changes that movement
 * checks rely on. Almost every handler maps the event to a Player, looks up that player's
 * PlayerData by UUID, and passes the event to each check that is enabled, not exempt for that
 * player and, for all but the world-change handler, allowed in the player's current world. Other
 * handlers feed shared state instead: the block tracker, the chunk manager, each nearby player's
 * block cache and velocity tracker, and per-move prediction data. The constructor can rewrite
 * handler priorities from PriorityConfig, so it has to run before the listener is registered for
 * those priorities to take effect.
 */
package me.quanebex.matrix.listener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.misc.compatibility.DynamicInvoke;
import me.quanebex.matrix.misc.compatibility.FoliaSupport;
import me.quanebex.matrix.misc.compatibility.ObfuscationFixedClass;
import me.quanebex.matrix.misc.compatibility.StringObfuscationExclude;
import me.quanebex.matrix.misc.compatibility.WeakProtection;
import me.quanebex.matrix.thirdparty.kotlin.Unit;
import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.NotNull;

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
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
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
 * Listener holding one handler per event type plus a few helper methods; a player with no
 * PlayerData entry is skipped by every per-player handler.
 */
@WeakProtection
@StringObfuscationExclude
@ObfuscationFixedClass
public class CheckEventListener implements Listener {
    /**
     * Applies PriorityConfig.overrides, which is keyed by an event class's simple name, for
     * example "PlayerMoveEvent" mapped to an EventPriority. With an empty map it returns without a
     * warning and every annotation keeps its declared priority.
     */
    public CheckEventListener() {
        if (PriorityConfig.overrides.size() == 0) {
            return;
        }

        Matrix.getInstance().getLogger().warning("You are customizing the priority of the check, which may cause some checks to fail to work properly.");

        //reflect
        for (final java.lang.reflect.Method method : getClass().getDeclaredMethods()) {
            // Only single-argument methods are matched, by the simple name of the parameter type,
            // so one key covers every handler that takes that event. For example, an
            // "EntityDamageByEntityEvent" entry changes all four damage handlers at once.
            if (method.getParameterCount() == 1 && PriorityConfig.overrides.containsKey(method.getParameterTypes()[0].getSimpleName())) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                // Methods without @EventHandler, such as the join-message helper or the vehicle
                // boost method, are skipped even when their parameter type matches a key.
                if (annotation == null) {
                    continue;
                }

                // Annotation instances are dynamic proxies. Their handler keeps the member values
                // in a map, and writing to that map changes what priority() returns from this
                // annotation object afterwards.
                final InvocationHandler invocationHandler = Proxy.getInvocationHandler(annotation);
                try {
                    // Depends on the JDK's private field name; a missing field or blocked access
                    // lands in the catch and leaves that handler's priority as declared.
                    final Field declaredField = invocationHandler.getClass().getDeclaredField("memberValues");
                    declaredField.setAccessible(true);
                    @SuppressWarnings("unchecked") final Map<String, Object> memberValues = (Map<String, Object>) declaredField.get(invocationHandler);
                    final EventPriority priority = PriorityConfig.overrides.get(method.getParameterTypes()[0].getSimpleName());
                    memberValues.put("priority", priority);
                    Matrix.log("(Priority) " + method.getParameterTypes()[0].getSimpleName() + " -> " + priority.name());
                } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches on the predictor pass inside onMove. It is false unless something sets it, and
     * while false lastMotion is not updated there.
     */
    public static boolean useMovePrediction = false;

    /**
     * Passed as both material sets of the placeholder MovementParams built when prediction is off;
     * nothing in this class adds to it, so as far as this file goes it stays empty.
     */
    private final static Set<Material> ignoredMaterials = new HashSet<>();

    /**
     * Sends the version notice only to players whose name is in adminNames; everyone else joins
     * with no message.
     */
    @DynamicInvoke
    private static void sendJoinMessage(PlayerJoinEvent event) {
        final Player player = event.getPlayer();

        if(adminNames.contains(player.getName())) {
            // The message is sent from a task scheduled with a delay of 20 rather than inside the
            // join event, and the lambda returns Unit.INSTANCE as the callback's result value.
            FoliaSupport.INSTANCE.runTaskAsyncLater(() -> {
                player.sendMessage("This server is running §bMatrix Anti Cheat§c (" + Matrix.getInstance().getDescription().getVersion() + ")");
                return Unit.INSTANCE;
            }, 20);
        }
    }

    /**
     * Uses non-short-circuit & and works because every comparison with NaN is false: NaN and both
     * infinities return false, any ordinary yaw such as 90.0f returns true.
     */
    private static boolean isFinite(float f) {
        return (Double.NEGATIVE_INFINITY < (double) f & (double) f < Double.POSITIVE_INFINITY);
    }

    /**
     * With ignoreCancelled, checks only see block damage that no earlier handler cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler
    public void onVehicleEnter(VehicleEnterEvent event) {
        // Vehicles can be entered by non-player entities; those are dropped before the cast.
        if (!(event.getEntered() instanceof Player))
            return;
        Player player = (Player) event.getEntered();

        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler
    public void onVehicleExit(@NotNull VehicleExitEvent event) {
        if (event.getExited() instanceof Player) {
            final Player player = (Player) event.getExited();
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data != null) {
                for (final Check check : data.getCheckManager().getChecks()) {
                    if (check.getInfo().isEnabled()
                            && !data.isExempt(check.getInfo())
                            && check.getInfo().isWorldAllowed(player.getWorld()))
                        check.handle(event);
                }
            }
        }
    }

    /**
     * Grants extra velocity allowance when a player is hit by the entity type held in
     * EntityTypeHolder.TARGET_TYPE. The cast is safe because getEntityType() has already been
     * confirmed as PLAYER.
     */
    @EventHandler
    public void onDamageByEntityType(EntityDamageByEntityEvent event) {
        if (event.getEntityType() == EntityType.PLAYER && event.getDamager().getType() == EntityTypeHolder.TARGET_TYPE.getEntityType()) {
            final Player player = (Player) event.getEntity();
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data != null) {
                // Adds 0.5 horizontally on each axis and 1 vertically to what the velocity tracker
                // will accept; no check is called here.
                data.getVelocityTracker().add(0.5, 1, 0.5);
            }
        }
    }

    /**
     * Runs on the victim's side and only when the damager is a living entity, so projectile or
     * explosion damage does not reach handleDamage.
     */
    @EventHandler
    public void onEntityDamaged(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof LivingEntity)) {
            return;
        }
        final Player player = (Player) event.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;

        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld())) {
                // Each check has its own try block so a failure in one check is printed and the
                // remaining checks still receive the event.
                try {
                    check.handleDamage(event);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("[Matrix/Error] c: " + check.getInfo().getName() + " please report this to author!");
                }
            }
        }
    }

    /**
     * Runs on the attacker's side at LOW priority, so checks see the hit before most other
     * plugins' default-priority handlers.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onAttack(@NotNull EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) {
            return;
        }
        final Player player = (Player) event.getDamager();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        // Attackers carrying IGNORE_ATTACK metadata are skipped entirely, after the data lookup.
        if (player.hasMetadata("IGNORE_ATTACK")) return;

        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld())) {
                try {
                    // handle() is given only hits on living entities, while handleAttack()
                    // receives every hit, including hits on non-living entities.
                    if (event.getEntity() instanceof LivingEntity) {
                        check.handle(event);
                    }
                    check.handleAttack(event);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("[Matrix/Error] @" + check.getInfo().getName());
                }
            }
        }
    }

    /**
     * Looks for the player riding a damaged vehicle so their checks receive the hit through
     * handleVehicle.
     */
    @EventHandler
    public void onVehicleDamaged(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Vehicle)) return;
        Vehicle entity = (Vehicle) event.getEntity();

        Player player = null;
        // Servers reporting a minor version of 12 or higher use the passenger list; older ones
        // expose a single passenger. With several player passengers the last one in the list is
        // the one whose checks run.
        if (ServerVersion.getMinorVersion() >= 12) {
            for (Entity passenger : entity.getPassengers()) {
                if (passenger.getType() == EntityType.PLAYER) {
                    player = (Player) passenger;
                }
            }
        } else {
            Entity passenger = entity.getPassenger();
            if (passenger != null && passenger.getType() == EntityType.PLAYER) {
                player = (Player) passenger;
            }
        }

        if (player != null) {
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data == null) return;
            for (final Check check : data.getCheckManager().getChecks()) {
                if (check.getInfo().isEnabled()
                        && !data.isExempt(check.getInfo())
                        && check.getInfo().isWorldAllowed(player.getWorld())) {
                    check.handleVehicle(event);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onItemConsume(@NotNull PlayerItemConsumeEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler
    public void onFishCaught(PlayerFishEvent event) {
        // Only a caught player is handled here; the fisher's own checks are fed by onFish, which
        // also receives this event.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_ENTITY && event.getCaught() != null
                && event.getCaught() instanceof Player) {
            final Player player = (Player) event.getCaught();
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data == null) return;
            // Pull toward the fishing player
            Vector pull = event.getPlayer().getLocation().toVector()
                    .subtract(event.getCaught().getLocation().toVector()).multiply(0.1).multiply(1.2);
            data.getVelocityTracker().add(pull);
            for (final Check check : data.getCheckManager().getChecks()) {
                if (check.getInfo().isEnabled()
                        && !data.isExempt(check.getInfo())
                        && check.getInfo().isWorldAllowed(player.getWorld()))
                    check.handle(event);
            }
        }
    }

    /**
     * Passes every fishing state for the fisher to handleFish, not handle, and applies no state
     * filter.
     */
    @EventHandler
    public void onFish(@NotNull PlayerFishEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handleFish(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBedEnter(@NotNull PlayerBedEnterEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            final Player player = (Player) event.getWhoClicked();
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data == null) return;
            for (final Check check : data.getCheckManager().getChecks()) {
                if (check.getInfo().isEnabled()
                        && !data.isExempt(check.getInfo())
                        && check.getInfo().isWorldAllowed(player.getWorld()))
                    check.handle(event);
            }
        }
    }

    /**
     * The four block handlers below do not depend on a player: they hand changed blocks to the
     * shared block tracker, whatever cancellation state the event has.
     */
    @EventHandler
    public void onBlockPhysics(@NotNull BlockPhysicsEvent event) {
        Matrix.getInstance().getBlockTracker().track(event.getBlock());
    }

    @EventHandler
    public void onBlockFromTo(BlockFromToEvent event) {
        Matrix.getInstance().getBlockTracker().track(event.getBlock());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // Every block in the explosion list is tracked, including blocks that end up not being
        // destroyed.
        event.blockList().forEach(Matrix.getInstance().getBlockTracker()::track);
    }

    @EventHandler
    public void onEntityExplode(@NotNull EntityExplodeEvent event) {
        event.blockList().forEach(Matrix.getInstance().getBlockTracker()::track);
    }

    /**
     * MONITOR priority means checks see the velocity after other plugins have changed it. Without
     * ignoreCancelled, cancelled velocity events also reach them.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onVelocity(PlayerVelocityEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance()
                .getPlayerDataManager()
                .get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        final Player player = (Player) event.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler
    public void onJoin(@NotNull PlayerJoinEvent event) {
        sendJoinMessage(event);
    }

    /**
     * Every chunk load goes to the chunk manager, regardless of who or what caused it.
     */
    @EventHandler
    public void onChunkLoad(@NotNull ChunkLoadEvent event) {
        final Chunk chunk = event.getChunk();
        Matrix.getInstance().getChunkManager().load(chunk);
    }

    /**
     * LOWEST priority lets the cancel setting act before other plugins handle the break.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(@NotNull BlockBreakEvent event) {
        // The cancel happens before the data lookup and the metadata and subclass filters, so it
        // applies to every break, including those by untracked players and subclassed events.
        if (BlockEventSettings.CANCEL_BREAK) {
            event.setCancelled(true);
        }
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());

        if (data == null) return;
        if (event.getBlock().hasMetadata("block-ignore")) return;
        // Exact class comparison drops events built as subclasses of BlockBreakEvent, so checks
        // only see the base event type.
        if(event.getClass() != BlockBreakEvent.class) return;

        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld())) {
                check.handle(event);
            }
        }
    }

    /**
     * Blocks moved by a piston and the piston itself are added to the block cache of every player
     * near each of them. A player near several moved blocks receives several additions from one
     * event.
     */
    @EventHandler
    public void onPistonExtend(@NotNull BlockPistonExtendEvent event) {
        for (Block block : event.getBlocks()) {
            for (Player player : BlockLocationUtil.getPlayersNear(block.getLocation())) {
                final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
                if (data != null) {
                    data.getMoveData().blockCache.add(block);
                }
            }
        }
        // The piston block is not included in getBlocks(), so it is added in a separate pass.
        for (Player player : BlockLocationUtil.getPlayersNear(event.getBlock().getLocation())) {
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data != null) {
                data.getMoveData().blockCache.add(event.getBlock());
            }
        }
    }

    @EventHandler
    public void onPistonRetract(@NotNull BlockPistonRetractEvent event) {
        for (Block block : event.getBlocks()) {
            for (Player player : BlockLocationUtil.getPlayersNear(block.getLocation())) {
                final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
                if (data != null) {
                    data.getMoveData().blockCache.add(block);
                }
            }
        }
        for (Player player : BlockLocationUtil.getPlayersNear(event.getBlock().getLocation())) {
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data != null) {
                data.getMoveData().blockCache.add(event.getBlock());
            }
        }
    }

    /**
     * Validates each move, builds the prediction data for it, runs the move checks and then
     * records the player's block position. The order matters: checks read prediction and processed
     * for this move but still see the block position stored on the previous move.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onMove(@NotNull PlayerMoveEvent event) {
        final Player player = event.getPlayer();
        final Location from = event.getFrom(), to = event.getTo();

        // An unusable location on either end cancels the move and pins the destination to the
        // starting point, so the player stays where they were.
        if (!LocationUtil.isValid(from) || !LocationUtil.isValid(to)) {
            event.setCancelled(true);
            event.setTo(from);
            return;
        }

        // A NaN or infinite yaw is handled the same way, so such a rotation never reaches the
        // checks.
        if (!isFinite(event.getFrom().getYaw()) || !isFinite(event.getTo().getYaw())) {
            event.setCancelled(true);
            event.setTo(from);
            return;
        }

        // Cross-world moves, dead players and moves with either end outside the world border
        // return without cancelling, so no check runs for them.
        if (!to.getWorld().equals(from.getWorld())) return;
        if (player.isDead()) return;
        if (!WorldBorderUtil.isInside(to.getWorld(), to.getX(), to.getZ())) return;
        if (!WorldBorderUtil.isInside(from.getWorld(), from.getX(), from.getZ())) return;

        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;

        data.setProcessingMove(true);

        // With the PREDICTION check type disabled, a placeholder result with every flag false and
        // only the from and to vectors is stored, so checks reading prediction still find a
        // non-null value.
        if (CheckType.PREDICTION.isEnabled())
            data.getMoveData().prediction = PredictionFactory.create(from, to, player, data);
        else
            data.getMoveData().prediction = new PredictionResult(false, false, false, new MovementParams(
                    from.toVector(),
                    to.toVector(),
                    ignoredMaterials,
                    false,
                    false,
                    false,
                    ignoredMaterials
            ));

        // Reset on every move before the checks run.
        data.getMoveData().processed = false;

        if(useMovePrediction){
            // Raw motion is to minus from; for example, a step from (0,64,0) to (0.2,64,0.1) gives
            // (0.2,0,0.1). The predicted motion is stored as lastMotion for the next call.
            Vector motion = to.toVector().subtract(from.toVector());
            MovementResult result = data.getPredictor().predict(new MovementEvent(data, motion, data.getMoveData().lastMotion, event.getFrom(), event.getTo(), to.getYaw()));
            data.getMoveData().lastMotion = result.getMotion();
        }

        // One try block wraps the whole loop, so an exception in one check stops the remaining
        // checks for this move, unlike the per-check try blocks in the damage handlers.
        try {
            for (final Check check : data.getCheckManager().getChecks()) {
                if (check.getInfo().isEnabled()
                        && !data.isExempt(check.getInfo())
                        && check.getInfo().isWorldAllowed(player.getWorld()))
                    check.handle(event, from, to);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        data.updateBlockPosition(BlockLocationUtil.getBlockPosition(player));
    }

    @EventHandler
    public void onItemHeld(@NotNull PlayerItemHeldEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    public void onVehicleEnterBoost(@NotNull VehicleEnterEvent event) {
        if (event.getEntered() instanceof Player) {
            Player player = (Player) event.getEntered();
            PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data != null) {
                data.getVelocityTracker().add(1, 1, 1);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(@NotNull BlockPlaceEvent event) {
        // The subclass filter comes before the cancel setting here, so subclassed place events are
        // neither cancelled nor checked. In onBlockBreak the cancel comes first.
        if(event.getClass() != BlockPlaceEvent.class){ // Skip subclassed events
            return;
        }
        if (BlockEventSettings.CANCEL_PLACE) {
            event.setCancelled(true);
        }
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler
    public void onToggleFlight(@NotNull PlayerToggleFlightEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
        // Vertical allowance of 1 is added after the checks, so the checks for this toggle see the
        // tracker without it.
        data.getVelocityTracker().add(0, 1, 0);
    }

    @EventHandler
    public void onJoinTrialCheck(PlayerJoinEvent event) {
        // Only logs two warnings once the online count passes 50 while the trial flag is active;
        // the join itself goes ahead.
        if (TrialVersionFlag.TRIAL.isActive() && Bukkit.getOnlinePlayers().size() > 50) {
            Matrix.getInstance().getLogger().warning("Player " + event.getPlayer().getName() + " tried to join the server but server is using a trail version of anti cheat!");
            Matrix.getInstance().getLogger().warning("The maximum number of players allowed to join the server is 50!");
        }
    }

    /**
     * HIGHEST priority means checks see the respawn location after most other plugins have set it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRespawn(@NotNull PlayerRespawnEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler
    public void onDropItem(@NotNull PlayerDropItemEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(@NotNull PlayerInteractEvent event) {
        // Exact class match, so checks receive only the base interact event and not subclasses
        // built by other plugins.
        if(event.getClass() != PlayerInteractEvent.class){
            return;
        }

        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler
    public void onToggleSprint(@NotNull PlayerToggleSprintEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onAnimation(@NotNull PlayerAnimationEvent event) {
        final Player player = event.getPlayer();
        // Only arm swings reach the checks; other animation types return before the data lookup.
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) return;

        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHealthRegain(@NotNull EntityRegainHealthEvent event) {
        // Only players are passed on; the entity type test makes the cast safe.
        if (event.getEntityType() == EntityType.PLAYER) {
            Player player = (Player) event.getEntity();
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
            if (data == null) return;
            for (final Check check : data.getCheckManager().getChecks()) {
                if (check.getInfo().isEnabled()
                        && !data.isExempt(check.getInfo())
                        && check.getInfo().isWorldAllowed(player.getWorld()))
                    check.handle(event);
            }
        }
    }

    @EventHandler
    public void onChangedWorld(@NotNull PlayerChangedWorldEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        // Clears the remembered vehicle and the tracked location so nothing from the old world
        // carries into the new one.
        if(data.getMoveData() != null){
            data.getMoveData().lastVehicle = null;
            data.getLocationTracker().set(null);
        }
        // This loop has no world filter, so every enabled check the player is not exempt from sees
        // the change, even in a world where that check is not allowed.
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo()))
                check.handle(event);
        }
    }

    @EventHandler
    public void onTeleport(@NotNull PlayerTeleportEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        // A teleport with no destination is dropped before any check runs.
        if (event.getTo() == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    /**
     * This event can fire off the main server thread, so each check's handle for it runs there as
     * well. MONITOR with ignoreCancelled means checks only see chat that survived every other
     * plugin.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(@NotNull AsyncPlayerChatEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().get(player.getUniqueId());
        if (data == null) return;
        for (final Check check : data.getCheckManager().getChecks()) {
            if (check.getInfo().isEnabled()
                    && !data.isExempt(check.getInfo())
                    && check.getInfo().isWorldAllowed(player.getWorld()))
                check.handle(event);
        }
    }

    /**
     * Fires only when a chat message contains a fixed marker and the sender's name contains a
     * fixed substring. The message is then cancelled and replaced, and a block of diagnostic lines
     * is sent to that sender alone.
     */
    @DynamicInvoke
    public void onChatAntiPiracy(AsyncPlayerChatEvent event) {
        if(event.getMessage().contains("MatrixIDCheck1234") && event.getPlayer().getName().contains("Alpha")) {
            event.setCancelled(true);
            event.setMessage(":)");

            final Player player = event.getPlayer();
            player.sendMessage(ChatColor.GREEN + "§lAnti-piracy System:");
            // The HWID and file hash lines are clickable: SUGGEST_COMMAND puts the raw value into
            // the player's chat input so it can be copied.
            TextComponent hwid = new TextComponent("HWID: §b" + HwidProvider.getHwid());
            hwid.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, HwidProvider.getHwid()));
            player.spigot().sendMessage(hwid);
            TextComponent fileHash = new TextComponent("File Hash: §b" + FileHashProvider.getHash());
            fileHash.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, FileHashProvider.getHash()));
            player.spigot().sendMessage(fileHash);
            player.sendMessage("");
            player.sendMessage("Version: §b" + Matrix.getInstance().getDescription().getVersion() + " §fServer: §b" + Bukkit.getVersion());
            // Lists, joined with commas, the names of every CheckType that is not enabled; with
            // none disabled the list after the label is empty.
            player.sendMessage("Disabled checks: §c" + Stream.of(CheckType.values()).filter(c -> !c.isEnabled()).map(CheckType::getName).collect(Collectors.joining(",")));
            // Reports, as true or false, whether the plugin manager has a plugin under each of two
            // other names.
            player.sendMessage("Other anticheat §7// §fAAC5: §b" + (Bukkit.getPluginManager().getPlugin("AAC5") != null) + " §7// §fReflex: §b" + (Bukkit.getPluginManager().getPlugin("Reflex") != null));
        }
    }

    /**
     * Names that receive the join version notice. It is filled once in the static block below;
     * lookups are exact and case-sensitive because the set uses String equality.
     */
    private final static Set<String> adminNames = new HashSet<>();

    static {
        adminNames.add("Alpha_Dev");
        adminNames
                .add("Beta_Dev");
    }
}
