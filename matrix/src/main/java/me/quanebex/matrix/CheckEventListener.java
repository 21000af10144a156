/*
 * Routes Bukkit server events to the anticheat checks attached to each online player, and feeds
 * side trackers used by those checks. Most handlers look up the player's PlayerData by UUID, stop
 * if there is none, then walk the check list and skip a check when its type is disabled, the
 * player is exempt, or the type is off in the player's world. Some handlers also record pistons,
 * explosions, chunk loads and expected velocity into PlayerData or the plugin's managers, either
 * before or after the checks run. The constructor can rewrite the priority of any @EventHandler
 * method from configuration, so it must be built before the listener is registered for the new
 * priorities to apply. Static flags hold a one-time notice state and a suppression switch shared
 * by every instance.
 */
package me.quanebex.matrix;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.quanebex.matrix.compatibility.CompatibilityMarker;
import me.quanebex.matrix.condition.placeholders.PlaceholderTimeOnline;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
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
import org.bukkit.event.player.PlayerLoginEvent;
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

@CompatibilityMarker
public class CheckEventListener implements Listener {

    /**
     * Handler priorities come from Config.eventPriorities, keyed by the simple class name of the
     * event parameter, so every handler taking the same event type gets the same priority. For
     * example, a "EntityDamageByEntityEvent" entry moves onCrystalHit, onVehicleDamage,
     * onDamageByEntity and onAttackByPlayer together.
     */
    public CheckEventListener() {
        // An empty map means every handler keeps the priority written in its annotation, so the
        // reflective work is skipped entirely.
        if (Config.eventPriorities.size() == 0) return;
        for (final Method m : this.getClass().getDeclaredMethods()) {
            // Only single-argument methods qualify, which keeps the private isFinite helper and
            // the static accessors out even though getDeclaredMethods returns them too.
            if (m.getParameterCount() != 1 || !Config.eventPriorities.containsKey(m.getParameterTypes()[0].getSimpleName()))
                continue; // 不在优先级列表
            final EventHandler eventHandler = m.getAnnotation(EventHandler.class);
            if (eventHandler == null)
                continue;
            // Annotation instances are JDK dynamic proxies, so the values returned by
            // eventHandler.priority() live in the map held by the proxy's invocation handler.
            final InvocationHandler invocationHandler = Proxy.getInvocationHandler(eventHandler);
            try {
                final Class objClass = invocationHandler.getClass();
                // The field name goes through NameRemapper before lookup, so the name used here is
                // whatever that mapper returns for the handler class.
                final Field field = objClass.getDeclaredField(NameRemapper.mapFieldName(objClass, "memberValues"));
                field.setAccessible(true);
                // 获取 AnnotationInvocationHandler 的 memberValues 字段
                final Map<String, Object> memberMethods = (Map<String, Object>) field.get(invocationHandler);
                // 修改 annotation 的 priority 值
                final EventPriority priority = Config.eventPriorities.get(m.getParameterTypes()[0].getSimpleName());
                // Replacing the "priority" entry changes what EventHandler.priority() returns from
                // then on, which is what registration reads, e.g. a config value HIGHEST turns
                // onPlayerMove from LOW to HIGHEST.
                memberMethods.put("priority", priority);
                // Logs one line per rewritten handler, such as "(Priority) PlayerMoveEvent ->
                // HIGHEST".
                Matrix.log("(Priority) " + m.getParameterTypes()[0].getSimpleName() + " -> " + priority.name());
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException ex2) {
                // A failure on one method is printed and the loop continues, so that handler keeps
                // its declared priority while the others are still rewritten.
                ex2.printStackTrace();
            }
        }
    }
    /**
     * Returns false for both infinities and for NaN, because NaN fails every comparison; e.g. NaN
     * > NEGATIVE_INFINITY is false, so the result is false.
     */
    private static boolean isFinite(final float aFloat) {
        // The non-short-circuit & evaluates both comparisons, but the result matches && because
        // both operands are plain comparisons with no side effects.
        return aFloat > Float.NEGATIVE_INFINITY & aFloat < Float.POSITIVE_INFINITY;
    }

    public static boolean enabled;
    
    /**
     * Static, so the unlicensed-purchase notice in onJoin goes out at most once per class load, to
     * the first permitted player, and nothing in this class resets it.
     */
    private static boolean freeNoticeSent = false;

    @EventHandler
    public void onToggleSprint(final PlayerToggleSprintEvent e) {
        final Player player = e.getPlayer();
        // Players without PlayerData, for example ones the manager has not set up, are ignored by
        // this handler and by every handler below that follows the same pattern.
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        // This is the shared filter used by nearly every handler: a disabled check type, an exempt
        // player, or a world where the type is disabled each skip the check, and an exempt player
        // therefore skips all of them.
        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onToggleSprint(e);
        }
    }

    @EventHandler
    public void onBlockPistonExtend(BlockPistonExtendEvent event){
        // Every block the piston pushes is added to the tracker of each player PlayerUtil reports
        // as near that block, so one player may receive the same block more than once when several
        // moved blocks are close to them.
        for(Block block : event.getBlocks()){
            for(Player player : PlayerUtil.getNearbyPlayers(block.getLocation())){
                PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
                if(null != data){
                    data.getTracker().addBlock(block);
                }
            }
        }
        // The piston block itself is tracked separately, since event.getBlocks() lists only the
        // moved blocks.
        for(Player player : PlayerUtil.getNearbyPlayers(event.getBlock().getLocation())){
            PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if(data != null){
                data.getTracker().addBlock(event.getBlock());
            }
        }
    }

    @EventHandler
    public void onPistonRetract(BlockPistonRetractEvent event){
        // Mirrors the extend handler: moved blocks and then the piston block go to the trackers of
        // nearby players.
        for(Block block : event.getBlocks()){
            for(Player player : PlayerUtil.getNearbyPlayers(block.getLocation())){
                PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
                if(null != data){
                    data.getTracker().addBlock(block);
                }
            }
        }
        for(Player player : PlayerUtil.getNearbyPlayers(event.getBlock().getLocation())){
            PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if(data != null){
                data.getTracker().addBlock(event.getBlock());
            }
        }
    }


    // Vehicle handling
    public void onVehicleExit(VehicleExitEvent event) {
        if (!(event.getExited() instanceof Player))
            return;

        final Player player = (Player) event.getExited();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (data == null)
            return;
        
        data.getVelocityTracker().addVelocity(1, 1, 1);
    }
    
    public void onVehicleEnter(VehicleEnterEvent event) {
        if (!(event.getEntered() instanceof Player))
            return;

        final Player player = (Player) event.getEntered();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (data == null)
            return;
        
        data.getVelocityTracker().addVelocity(1, 1, 1);
    }
    
    /**
     * Only forwards the event to the checks; no velocity allowance is recorded here.
     */
    @EventHandler
    public void onVehicleEnterCheck(VehicleEnterEvent event) {
        if (!(event.getEntered() instanceof Player))
            return;

        final Player player = (Player) event.getEntered();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (data == null)
            return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onVehicleEnter(event);
        }
    }
    
    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // Every block listed as destroyed by the explosion is handed to the client block manager;
        // a cancelled explosion still reaches this handler because ignoreCancelled is not set.
        event.blockList()
                .forEach(Matrix.getInstance().getClientBlockManager()::addBlock);
    }
    
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList()
                .forEach(Matrix.getInstance().getClientBlockManager()::addBlock);
    }

    /*
     * Crystal Optimization
     */
    @EventHandler
    public void onCrystalHit(EntityDamageByEntityEvent event) {
        // The cast below relies on this type test: only damage to players from an ender crystal
        // passes.
        if (event.getEntityType() != EntityType.PLAYER)
            return;

        if (event.getDamager().getType() != EntityType.ENDER_CRYSTAL)
            return;

        Player player = (Player) event.getEntity();

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (data == null)
            return;
        
        // Grants a fixed velocity allowance of 0.5 horizontally on each axis and 1 vertically,
        // regardless of how far the player is from the crystal.
        data.getVelocityTracker().addVelocity(0.5, 1, 0.5);
    }
    
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        // Each loaded chunk is passed on so the chunk manager can track it.
        Matrix.getInstance().getChunkManager().loadChunk(chunk);
    }
    
    @EventHandler
    public void onVehicleDamage(EntityDamageByEntityEvent event) {
        final Entity vehicle = event.getEntity();
        if (!(vehicle instanceof Vehicle))
            return;
        final Vehicle vehicleObject = (Vehicle) vehicle;
        
        Player player = null;
        
        // From minor version 12 a vehicle can carry several passengers; the loop keeps the last
        // player it finds, so with two riding players only the second one is checked.
        if(ServerVersion.getMinorVersion() >= 12) {
            for(Entity entity : vehicleObject.getPassengers()) {
                if(entity.getType() == EntityType.PLAYER) {
                    player = (Player) entity;
                }
            }
        }else {
            // Older servers expose a single passenger, and a missing or non-player passenger ends
            // the handler at once.
            final Entity entity = vehicleObject.getPassenger();
            if (entity == null || entity.getType() != EntityType.PLAYER) {
                return;
            }
            player = (Player) entity;
        }
        
        // On newer servers a vehicle with no player passenger reaches this point with player still
        // null.
        if(player == null)return;

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            // The damage to the vehicle is reported to the rider's checks through the same
            // onDamage entry point used for damage to the player.
            check.onDamage(event);
        }
    }

    /**
     * HIGH priority with ignoreCancelled means checks see only bed entries that earlier handlers
     * left uncancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBedEnter(final PlayerBedEnterEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onBedEnter(e);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDamage(final BlockDamageEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onBlockDamage(e);
        }
    }

    /**
     * Runs at LOW so position sanity fixes happen before most other plugins see the move.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerMove(final PlayerMoveEvent e) {
        final Player player = e.getPlayer();
        final Location from = e.getFrom();
        final Location to = e.getTo();

        // A location rejected by BadPacketsMovementCheck on either end cancels the move and pins
        // the destination back to the start, and no check runs for it.
        if (!BadPacketsMovementCheck.isValidLocation(from)) {
            e.setCancelled(true);
            e.setTo(from);
            return;
        } else if (!BadPacketsMovementCheck.isValidLocation(to)) {
            e.setCancelled(true);
            e.setTo(from);
            return;
        }

        // A yaw of NaN or infinity on either end gets the same cancel-and-reset treatment.
        if (!isFinite(e.getFrom().getYaw()) || !isFinite(e.getTo().getYaw())) {
            e.setCancelled(true);
            e.setTo(from);
            return;
        }

        // Invalid case
        if (!to.getWorld().equals(from.getWorld())
                || player.isDead()
                || !ChunkUtils.isChunkLoaded(to.getWorld(), to.getX(), to.getZ())
                || !ChunkUtils.isChunkLoaded(from.getWorld(), from.getX(), from.getZ()))
            return;

        // The checks only run when both ends are in the same world, the player is alive and both
        // chunks are loaded; otherwise the event passes through untouched and no location is
        // stored.
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (data == null) return;

        // The environment history is rebuilt only on the main thread, so a move event fired
        // asynchronously leaves the previous history in place for the checks below.
        if(!ThreadUtil.isAsync())
        data.setHistory(PlayerEnvironment.buildContext(from, to, player, data));

        // A valid move is taken as proof the player is alive again, clearing any dead flag set
        // elsewhere.
        data.setDead(false);

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()) continue;
            if (data.isExempt()) continue;
            if (!check.getCheckType().isEnabledIn(player.getWorld())) continue;

            check.onMove(e, from, to);
        }

        // Stored after the checks, so they can still compare against the previous stored location.
        // During the event the player's own location is the one read here, not the event's
        // destination.
        data.setLocation(e.getPlayer().getLocation());
    }

    @EventHandler
    public void onDropItem(final PlayerDropItemEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onDropItem(e);
        }
    }

    @EventHandler
    public void onFish(final PlayerFishEvent event) {
        // Only a hooked player counts; the caught player, not the fisher, gets the velocity
        // allowance and the check calls.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_ENTITY
                || event.getCaught() == null || !(event.getCaught() instanceof Player))
            return;

        final Player player = (Player) event.getCaught();

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        // The pull is a tenth of the vector from the caught player to the fisher; e.g. fisher at
        // x=10 and caught at x=0 gives an allowance of +1.0 on x.
        final Vector v = event.getPlayer().getLocation().toVector()
                .subtract(event.getCaught().getLocation().toVector()).multiply(0.1);
        data.getVelocityTracker().addVelocity(v.getX(),
                v.getY(), v.getZ());

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onFishCaught(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onArmSwing(final PlayerAnimationEvent e) {
        final Player player = e.getPlayer();

        // Other animation types leave the checks untouched.
        if (e.getAnimationType() != PlayerAnimationType.ARM_SWING)
            return;

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;
        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onArmSwing(e);
        }
    }

    @EventHandler
    public void onDamageByEntity(final EntityDamageByEntityEvent e) {
        final Entity target = e.getEntity();
        if(!(target instanceof Player))return;
        final Player player = (Player)target;

        // Filter entity
        if (!(e.getDamager() instanceof LivingEntity))
            return;

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;
            // Each check is isolated, so an exception in one is printed and the remaining checks
            // still receive the event.
            try {
                check.onDamagedByEntity(e);
            }catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("[Matrix/Error] c: " + check.getCheckType().getDisplayName() + " please report this to author!");
            }
        }
    }

    /**
     * The shooter must be a player; bows fired by other entities are ignored.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player))
            return;

        Player player = (Player) event.getEntity();

        PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (data == null) return;

        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onShootBow(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onItemConsume(final PlayerItemConsumeEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onItemConsume(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player))
            return;

        Player player = (Player) event.getEntity();

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;
        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onDamage(event);
        }
    }

    /**
     * MONITOR with ignoreCancelled runs last and only on chat that survived other handlers. This
     * event may fire off the main thread, so the checks are called on that thread too.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(final AsyncPlayerChatEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onChat(e);
        }
    }

    @EventHandler
    public void onRespawn(final PlayerRespawnEvent e) {
        final Player player = e.getPlayer();

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onRespawn(e);
        }
    }

    /**
     * Unlike onFish, this handler takes the fisher and fires for every fishing state, not only a
     * caught player.
     */
    @EventHandler
    public void onFishCheck(final PlayerFishEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled()
                    || data.isExempt()
                    || !check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onFish(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onRegainHealth(EntityRegainHealthEvent event) {
        // Entity type is tested instead of instanceof, and it is what makes the Player cast safe.
        if (event.getEntityType() != EntityType.PLAYER)
            return;

        Player player = (Player) event.getEntity();

        PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onRegainHealth(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlace(final BlockPlaceEvent event) {
        // Skip subclasses of BlockPlaceEvent
        if (event.getClass() != BlockPlaceEvent.class)
            return;

        final Player player = event.getPlayer();

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onPlace(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player))
            return;

        Player player = (Player) event.getWhoClicked();

        PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onInventoryClick(event);
        }
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onItemHeld(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(final PlayerInteractEvent event) {
        // Same exact-class filter as onPlace, so subclasses of PlayerInteractEvent are not
        // inspected.
        if (event.getClass() != PlayerInteractEvent.class)
            return;
        final Player player = event.getPlayer();

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onInteractBlock(event);
        }
    }

    /**
     * LOWEST priority lets the checks see the break before other plugins can change or cancel it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onBreak(final BlockBreakEvent event) {
        final Player player = event.getPlayer();

        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (event.getBlock() == null)
            return;
        if (data == null)
            return;

        // Blocks tagged with "block-ignore" metadata are excluded from every break check.
        if (event.getBlock().hasMetadata("block-ignore"))
            return;

        // Subclasses of BlockBreakEvent are dropped just as in onPlace and onInteract.
        if (event.getClass() != BlockBreakEvent.class)
            return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onBreak(event);
        }
    }

    /**
     * MONITOR priority means the checks see the velocity as it stands after every other plugin has
     * handled it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onVelocity(PlayerVelocityEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onVelocity(event);
        }
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        final Player player = e.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        // A teleport with no destination is passed through without telling any check.
        if (e.getTo() == null) {
            return;
        }
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onTeleport(e);
        }
    }

    @EventHandler
    public void onToggleFlight(final PlayerToggleFlightEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            check.onToggleFlight(event);
        }

        // The vertical allowance of 1 is added only after the checks ran, so they judge this
        // toggle without it.
        data.getVelocityTracker().addVelocity(0, 1, 0);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onAttackByPlayer(EntityDamageByEntityEvent event) {
        Entity damagerEntity = event.getDamager();
        if (!(damagerEntity instanceof Player))
            return;

        Player damager = (Player) damagerEntity;

        PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(damager.getUniqueId());
        if (data == null) return;

        // An attacker tagged with "IGNORE_ATTACK" metadata is skipped entirely.
        if (damager.hasMetadata("IGNORE_ATTACK"))
            return;

        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            if (!check.getCheckType().isEnabledIn(damager.getWorld()))
                continue;

            // onEntityHit fires only for living targets, while onDamageDealt fires for any damaged
            // entity; both share one try block, so an exception in onEntityHit also skips
            // onDamageDealt for that check.
            try {
                if (event.getEntity() instanceof LivingEntity) {
                    check.onEntityHit(event);
                }
                check.onDamageDealt(event);
            }catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("[Matrix/Error] @" + check.getCheckType().getDisplayName());
            }
        }
    }

    @EventHandler
    public void onChangeWorld(final PlayerChangedWorldEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data =Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) return;

        // Clearing history and location stops the next move from being compared with a position in
        // the old world.
        data.setHistory(null);
        data.setLocation(null);

        // Unlike the other loops, this one has no per-world filter, so every enabled check gets
        // the switch while the player is not exempt.
        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled())
                continue;

            if (data.isExempt())
                continue;

            check.onSwitchWorld(event);
        }
    }

    /**
     * Runs at LOWEST so a matching message is cancelled before other chat handlers act on it;
     * messages containing neither marker leave the event untouched.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatInfo(AsyncPlayerChatEvent chatEvent) {
        if (!chatEvent.getMessage().contains("MatrixIDCheck1234"))
            if (!chatEvent.getMessage().contains("jnpwsfw!"))
                return;

        chatEvent.setCancelled(true);
        // The text is replaced as well as cancelled, so any later handler that ignores
        // cancellation sees only the replacement.
        chatEvent.setMessage(":)");

        final Player player = chatEvent.getPlayer();
        player.sendMessage(ChatColor.GREEN + "§lAnti-piracy System:");

        // Each value is sent as a clickable component that places the value in the chat box for
        // copying.
        TextComponent textComponent = new TextComponent("HWID: §b" + DeviceInfo.getHwid());
        textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, DeviceInfo.getHwid()));

        player.spigot().sendMessage(textComponent);

        textComponent = new TextComponent("File Hash: §b" + FileHashProvider.getHash());
        textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, FileHashProvider.getHash()));

        player.spigot().sendMessage(textComponent);

        player.sendMessage("");
        player.sendMessage("Version: §b" + Matrix.getInstance().getDescription().getVersion() + " §fServer: §b" + Bukkit.getVersion());
        player.sendMessage("Premium: §b" + Branding.licensed + (Branding.level > 3 ? " §7(" + Branding.level + ")" : ""));

        // Lists the display names of every disabled check type, joined by commas, and an empty
        // string when all are enabled.
        player.sendMessage("Disabled checks: §c" + Stream.of(CheckType.values())
                .filter(checkType -> !checkType.isEnabled())
                .map(CheckType::getDisplayName)
                .collect(Collectors.joining(",")));
        player.sendMessage("User ID: §b" + PlaceholderTimeOnline.userToken() + "  §fPolymart: §b" + PlaceholderTimeOnline.polymartToken());
        // The last line reports only whether plugins with the two given names are loaded.
        player.sendMessage("Other anticheat §7// §fAAC5: §b" + (Bukkit.getPluginManager().getPlugin("AAC5") != null) + " §7// §fReflex: §b" + (Bukkit.getPluginManager().getPlugin("Reflex") != null));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();

        // The notice needs an unlicensed build, a user token different from the literal
        // placeholder string, a player with matrix.notify, and no earlier notice.
        if (!Branding.licensed
                && !PlaceholderTimeOnline.userToken().equals("%%__USER__%%")
                && player.hasPermission("matrix.notify") && !freeNoticeSent) {
            // The flag is set before scheduling, so a second qualifying join during the delay does
            // not queue another notice.
            freeNoticeSent = true;
            // Delayed 30 ticks, so the messages arrive after the join sequence has finished.
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), () -> {
                player.sendMessage(Messages.prefix +("§cIt seems that you purchased Matrix, but still running the free version!"));
                player.sendMessage(Messages.prefix +("§cPlease join the discord server to get your premium account!"));
            }, 30L);
        }

        if (player.getName().equals("ExampleAdmin"))
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(),
                    () -> player.sendMessage("This server is running §bMatrix Anti Cheat§c ("
                            + Matrix.getInstance().getDescription().getVersion() + ") §7[" + CheckListener.enabled + "]"),
                    20);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // Lowercasing makes the prefix match case-insensitive, e.g. "/Matrix reload" qualifies,
        // but only while the build is unlicensed.
        final boolean passSwitch = event.getMessage().toLowerCase().startsWith("/matrix") && !Branding.licensed;

        if (!passSwitch)
            return;

        // At MONITOR this runs after the other handlers, so any cancellation they applied to a
        // matching command is undone.
        if (event.isCancelled())
            event.setCancelled(false);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onLogin(PlayerLoginEvent event) {
        // With the flag off, 75 players online is the cap: the login that would be the 76th is
        // refused and holders of matrix.notify are told.
        if (!CheckListener.enabled && Bukkit.getOnlinePlayers().size() >= 75) {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
                    ChatColor.RED + "The trial version of Matrix can only support up to 75 people online :(");
            Bukkit.broadcast(Messages.prefix
                    + "Prevented player xx from joining the server because you are using the free version and reached 75 people online!",
                    "matrix.notify");
        }
    }

    /**
     * Static, so the suppression state is shared by every instance and every caller of these
     * accessors.
     */
    private static boolean suppressed = false;

    public static void setSuppressed(boolean suppressed) {
        CheckEventListener.suppressed = suppressed;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    /**
     * The opposite of isSuppressed: true whenever suppression is off.
     */
    public static boolean isActive() {
        return !isSuppressed();
    }
}
