/*
 * Routes server events about players, blocks, entities and worlds to each player's anticheat
 * checks and to shared block, chunk and velocity trackers. Most handlers look up the player's
 * PlayerData by UUID, return when there is none, then call the matching hook on every check whose
 * type is enabled, enabled in the player's world, while the player is not exempt. Some handlers
 * instead add blocks to trackers or grant velocity allowances for knockback the server causes
 * itself. The constructor rewrites handler priorities from config, so it has to run before the
 * listener is registered for the new priorities to count. Static state holds the resolved player
 * implementation class, two flags and a shared three-int array.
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
public class PlayerCheckListener implements Listener {
    /**
     * Resolved once when the class loads. onBlockPlace, onInteract and onBlockBreak use it to skip
     * player objects that are not instances of this class.
     */
    private static Class<?> craftPlayerClass;
    /**
     * Set to false when the class loads and not changed anywhere in this file.
     */
    public static boolean enabled;
    /**
     * Only one warning is sent per class load: the first joining player who qualifies sets this
     * flag, and later joiners never get the warning.
     */
    private static boolean premiumWarned;

    static {
        // 初始化
        if(getCheckState()==null)setCheckState(new int[3]);
        // The class name is built from the detected server version and passed through NameRemapper
        // before lookup. If the lookup throws, the trace is printed and the field stays unset.
        try {
            craftPlayerClass = Class.forName(NameRemapper.remapDescriptor("org.bukkit.craftbukkit." + VersionDetector.getNmsVersion() + ".entity.CraftPlayer"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        enabled = false;
        premiumWarned = false;
    }

    /**
     * Edits the EventHandler annotation values in place, so Bukkit reads the configured priority
     * when it scans this listener. With an empty override map, every handler keeps its written
     * priority.
     */
    public PlayerCheckListener() {
        if (Config.eventPriorities.size() == 0) {
            return;
        }
        // 根据配置修改事件处理器注解中的优先级
        for (final Method method : getClass().getDeclaredMethods()) {
            // Handlers match by the simple name of their single parameter type. So one config
            // entry such as EntityDamageByEntityEvent sets the same priority on all four handlers
            // that take that event. Methods without an EventHandler annotation are skipped.
            if (method.getParameterCount() == 1 && Config.eventPriorities.containsKey(method.getParameterTypes()[0].getSimpleName())) {
                final EventHandler event = method.getAnnotation(EventHandler.class);
                if (event == null) {
                    continue;
                }
                // Annotation instances are JDK proxies whose invocation handler keeps member
                // values in a map. Putting "priority" into that map changes what priority()
                // returns for every later reader of this annotation. The field name is mapped
                // through NameRemapper first.
                final InvocationHandler handler = Proxy.getInvocationHandler(event);
                try {
                    final Class<?> clz = handler.getClass();
                    final Field f = clz.getDeclaredField(NameRemapper.mapFieldName(clz, "memberValues"));
                    f.setAccessible(true);
                    final Map<String, Object> obj = (Map<String, Object>)f.get(handler);
                    final EventPriority priority = Config.eventPriorities.get(method.getParameterTypes()[0].getSimpleName());
                    obj.put("priority", priority);
                    Matrix.log("(Priority) " + method.getParameterTypes()[0].getSimpleName() + " -> " + priority.name());
                }
                catch (NoSuchFieldException | IllegalAccessException | RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * NaN fails both comparisons, so it counts as not finite, as do both infinities. For example,
     * NaN gives false and 90f gives true.
     */
    private static boolean isFinite(float value) {
        return value > Float.NEGATIVE_INFINITY && value < Float.POSITIVE_INFINITY;
    }
    
    @EventHandler
    public void onPlayerToggleSprint(final PlayerToggleSprintEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onToggleSprint(event);
        }
    }
    
    @EventHandler
    public void onPistonExtend(final BlockPistonExtendEvent event) {
        for (final Block block : event.getBlocks()) {
            for (final Player player : PlayerUtil.getNearbyPlayers(block.getLocation())) {
                final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
                if (data == null) {
                    continue;
                }
                data.getTracker().addBlock(block);
            }
        }
        // The piston block itself is not in getBlocks, which lists only the moved blocks, so it is
        // added to nearby trackers separately.
        for (final Player player : PlayerUtil.getNearbyPlayers(event.getBlock().getLocation())) {
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (data == null) {
                continue;
            }
            data.getTracker().addBlock(event.getBlock());
        }
    }
    
    @EventHandler
    public void onPistonRetract(final BlockPistonRetractEvent event) {
        for (final Block block : event.getBlocks()) {
            for (final Player player2 : PlayerUtil.getNearbyPlayers(block.getLocation())) {
                final PlayerData data2 = Matrix.getInstance().getPlayerDataManager().getPlayerData(player2.getUniqueId());
                if (data2 == null) {
                    continue;
                }
                data2.getTracker().addBlock(block);
            }
        }
        for (final Player player2 : PlayerUtil.getNearbyPlayers(event.getBlock().getLocation())) {
            final PlayerData data2 = Matrix.getInstance().getPlayerDataManager().getPlayerData(player2.getUniqueId());
            if (data2 == null) {
                continue;
            }
            data2.getTracker().addBlock(event.getBlock());
        }
    }
    
    /**
     * Grants a one-block allowance on every axis to a player leaving a vehicle, so the movement
     * that follows the exit is covered by the velocity tracker.
     */
    public void onVehicleExit(final VehicleExitEvent event) {
        if (event.getExited() instanceof Player) {
            final Player player = (Player)event.getExited();
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (data == null) {
                return;
            }
            data.getVelocityTracker().allow(1.0, 1.0, 1.0);
        }
    }
    
    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().forEach(Matrix.getInstance().getClientBlockManager()::addBlock);
    }
    
    @EventHandler
    public void onEntityDamageKnockback(EntityDamageByEntityEvent e){
        if (e.getEntityType() == EntityType.PLAYER && e.getDamager().getType() == EntityType.ENDER_CRYSTAL) {
            Player player = (Player) e.getEntity();
            PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (playerData == null) return;
            playerData.getVelocityTracker().allow(0.5,1,0.5);
        }
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList().forEach(Matrix.getInstance().getClientBlockManager()::addBlock);
    }
    
    /**
     * Gives the same one-block allowance as the exit handler, but when a player enters a vehicle.
     */
    public void onVehicleEnterPush(final VehicleEnterEvent event) {
        if (event.getEntered() instanceof Player) {
            final Player player = (Player)event.getEntered();
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (data == null) {
                return;
            }
            data.getVelocityTracker().allow(1.0, 1.0, 1.0);
        }
    }

    @EventHandler
    public void onChunkLoad(final ChunkLoadEvent event) {
        final Chunk chunk = event.getChunk();
        Matrix.getInstance().getChunkManager().loadChunk(chunk);
    }
    
    @EventHandler
    public void onVehicleDamaged(final EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Vehicle)) {
            return;
        }
        final Vehicle vehicle = (Vehicle)event.getEntity();
        Player player = null;
        // From minor version 12 on, the passenger list is scanned and the last player in it wins.
        // For example, passengers [player A, pig, player B] give B. Older servers expose only one
        // passenger through getPassenger.
        if (ServerVersion.getMinorVersion() >= 12) {
            for (final Entity e : vehicle.getPassengers()) {
                if (e.getType() == EntityType.PLAYER) {
                    player = (Player)e;
                }
                else {
                    continue;
                }
            }
        }
        else {
            final Entity e2 = vehicle.getPassenger();
            if (e2 != null && e2.getType() == EntityType.PLAYER) {
                player = (Player)e2;
            }
        }
        if (player != null) {
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (data == null) {
                return;
            }
            for (AbstractCheck check : data.getCheckManager().getChecks()) {
                if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onVehicleDamage(event);
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBedEnter(final PlayerBedEnterEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onBedEnter(event);
        }
    }
    
    @EventHandler
    public void onVehicleEnter(final VehicleEnterEvent event) {
        if (event.getEntered() instanceof Player) {
            final Player player = (Player)event.getEntered();
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (data == null)
                return;
            for (AbstractCheck check : data.getCheckManager().getChecks()) {
                if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onVehicleEnter(event);
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDamage(final BlockDamageEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onBlockDamage(event);
        }
    }
    
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerMove(final PlayerMoveEvent event) {
        final Player player = event.getPlayer();
        final Location from = event.getFrom();
        final Location to = event.getTo();

        // A bad origin is rejected by cancelling and pinning the destination to the origin. The
        // return keeps the checks from ever seeing these coordinates.
        if (!BadPacketsMovementCheck.isValidLocation(from)) {
            event.setCancelled(true);
            event.setTo(from);
            return;
        }

        final boolean isSafe = BadPacketsMovementCheck.isValidLocation(to);

        if (!isSafe) {
            event.setCancelled(true);
            event.setTo(from);
            return;
        }

        // A yaw that is NaN or infinite at either end is rejected the same way as a bad position.
        if(!isFinite(event.getFrom().getYaw())
                || !isFinite(event.getTo().getYaw())) {
            event.setCancelled(true);
            event.setTo(from);
            return;
        }

        // These moves, and those whose chunks are unloaded, are not cancelled. They only skip
        // history and checks, so no check runs across worlds or for a dead player.
        if(!to.getWorld().equals(from.getWorld())
                || player.isDead())
            return;

        final boolean isChunkLoaded = ChunkUtils.isChunkLoaded(to.getWorld(), to.getX(), to.getZ());

        if(!isChunkLoaded)return;

        final boolean isCurrentLoaded = ChunkUtils.isChunkLoaded(from.getWorld(), from.getX(), from.getZ());

        if(!isCurrentLoaded)return;

        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;

        // The environment snapshot is built only on the main thread. On an async call the checks
        // get the history left from the last sync move.
        if(!ThreadUtil.isAsync())data.setHistory(PlayerEnvironment.buildContext(from,to,player,data));

        // Any move that gets this far clears the dead flag before the checks run.
        data.setDead(false);

        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onMove(event, from, to);
        }
        // The location is stored only after the loop, so during the checks data still holds the
        // location from the previous accepted move.
        data.setLocation(player.getLocation());
    }
    
    @EventHandler
    public void onDropItem(final PlayerDropItemEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onDropItem(event);
        }
    }
    
    @EventHandler
    public void onFishCaught(final PlayerFishEvent event) {
        if (event.getState() != PlayerFishEvent.State.CAUGHT_ENTITY) {
            return;
        }
        if (event.getCaught() == null) {
            return;
        }
        if (!(event.getCaught() instanceof Player))
            return;
        final Player player = (Player)event.getCaught();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        // The pull is one tenth of the vector from the caught player to the fisher. For example, a
        // fisher at (10,64,0) and a catch at (0,64,0) give an allowance of (1,0,0).
        final Vector vec = event.getPlayer().getLocation().toVector().subtract(event.getCaught().getLocation().toVector()).multiply(0.1);
        data.getVelocityTracker().allow(vec.getX(), vec.getY(), vec.getZ());
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onFishCaught(event);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onArmSwing(final PlayerAnimationEvent event) {
        final Player player = event.getPlayer();
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onArmSwing(event);
        }
    }
    
    @EventHandler
    public void onDamagedByEntityCheck(final EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player))
            return;
        final Player player = (Player)event.getEntity();
        if (!(event.getDamager() instanceof LivingEntity))
            return;
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) {
                try{
                    check.onDamagedByEntity(event);
                }catch (final Exception exception){
                    exception.printStackTrace();
                    System.out.println("[Matrix/Error] c: " + check.getCheckType().getDisplayName() + " please report this to author!");
                }
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShootBow(final EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player))
            return;
        final Player player = (Player)event.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onShootBow(event);
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(final AsyncPlayerChatEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onChat(event);
        }
    }
    
    @EventHandler
    public void onRespawn(final PlayerRespawnEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onRespawn(event);
        }
    }
    
    @EventHandler
    public void onFishMonitor(final PlayerFishEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onFish(event);
        }
    }
    
    @EventHandler
    public void onTeleport(final PlayerTeleportEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        if (event.getTo() == null) {
            return;
        }
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onTeleport(event);
        }
    }
    
    @EventHandler
    public void onToggleFlight(final PlayerToggleFlightEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onToggleFlight(event);
        }

        data.getVelocityTracker().allow(0.0,1.0,0.0);
    }
    
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerAttack(final EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        final Player player = (Player)event.getDamager();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (data == null) {
            return;
        }

        if (player.hasMetadata("IGNORE_ATTACK")) {
            return;
        }

        for (final AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) {
                try{
                    // onEntityHit runs only for living targets, while onDamageDealt runs for every
                    // target. A hit on a non-living entity, such as a vehicle, reaches only
                    // onDamageDealt. An exception in one check is printed and the loop goes on.
                    if (event.getEntity() instanceof LivingEntity) {
                        check.onEntityHit(event);
                    }
                    check.onDamageDealt(event);
                }catch (final Exception e){
                    e.printStackTrace();
                    System.out.println("[Matrix/Error] @" + check.getCheckType().getDisplayName());
                }
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onItemConsume(final PlayerItemConsumeEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onItemConsume(event);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(final EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player))
            return;
        final Player player = (Player)event.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onDamage(event);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHealthRegain(final EntityRegainHealthEvent event) {
        if (event.getEntityType() != EntityType.PLAYER)
            return;
        final Player player = (Player)event.getEntity();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onRegainHealth(event);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(final BlockPlaceEvent event) {
        if (event.getClass() != BlockPlaceEvent.class)
            return;
        final Player player = event.getPlayer();
        if (!craftPlayerClass.isInstance(player))
            return;
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onPlace(event);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(final InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player))
            return;
        final Player player = (Player)event.getWhoClicked();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onInventoryClick(event);
        }
    }
    
    @EventHandler
    public void onItemHeld(final PlayerItemHeldEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onItemHeld(event);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(final PlayerInteractEvent event) {
        if (event.getClass() != PlayerInteractEvent.class)
            return;
        final Player player = event.getPlayer();
        if (!craftPlayerClass.isInstance(player))
            return;
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onInteractBlock(event);
        }
    }
    
    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(final BlockBreakEvent event) {
        if (DebugCommand.verbose) {
            event.setCancelled(true);
        }
        final Player player = event.getPlayer();
        if (!craftPlayerClass.isInstance(player))
            return;
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (event.getBlock() == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // Blocks tagged with block-ignore metadata never reach the checks. The exact-class filter
        // comes last, after the data and metadata tests.
        if (event.getBlock().hasMetadata("block-ignore")) {
            return;
        }
        if (event.getClass() != BlockBreakEvent.class)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onBreak(event);
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onVelocity(final PlayerVelocityEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt() && check.getCheckType().isEnabledIn(player.getWorld())) check.onVelocity(event);
        }
    }
    
    @EventHandler
    public void onWorldChange(final PlayerChangedWorldEvent event) {
        final Player player = event.getPlayer();
        final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null)
            return;
        data.setHistory(null);
        data.setLocation(null);
        for (AbstractCheck check : data.getCheckManager().getChecks()) {
            if(check.getCheckType().isEnabled() && !data.isExempt()) check.onSwitchWorld(event);
        }
    }
    
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatInfo(final AsyncPlayerChatEvent chatEvent) {
        // 特定聊天内容会触发授权信息的显示
        if (((AsyncPlayerChatEvent)chatEvent).getMessage().contains("MatrixIDCheck1234") || ((AsyncPlayerChatEvent)chatEvent).getMessage().contains("jnpwsfw!")) {
            ((AsyncPlayerChatEvent)chatEvent).setCancelled(true);
            ((AsyncPlayerChatEvent)chatEvent).setMessage(":)");
            final Player player = ((AsyncPlayerChatEvent)chatEvent).getPlayer();
            player.sendMessage(ChatColor.GREEN + "\u00a7lAnti-piracy System:");
            // SUGGEST_COMMAND puts the value into the player's chat box when clicked, which lets
            // them copy the value.
            final TextComponent hwid = new TextComponent("HWID: \u00a7b" + DeviceInfo.getHwid());
            hwid.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, DeviceInfo.getHwid()));
            player.spigot().sendMessage(hwid);
            final TextComponent fhash = new TextComponent("File Hash: \u00a7b" + FileHashProvider.getHash());
            fhash.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, FileHashProvider.getHash()));
            player.spigot().sendMessage(fhash);
            player.sendMessage("");
            player.sendMessage("Version: \u00a7b" + Matrix.getInstance().getDescription().getVersion() + " \u00a7fServer: \u00a7b" + Bukkit.getVersion());
            // The level is shown only when above 3. For example, level 5 adds " (5)", while level
            // 3 adds nothing.
            player.sendMessage("Premium: \u00a7b" + Branding.licensed + ((Branding.level > 3) ? (" \u00a77(" + Branding.level + ")") : ""));
            // Lists the display names of every disabled check type, joined by commas. When all
            // checks are on, the list is empty.
            player.sendMessage("Disabled checks: \u00a7c" + Stream.of(CheckType.values()).filter(type -> !type.isEnabled()).map(CheckType::getDisplayName).collect(Collectors.joining(",")));
            player.sendMessage("User ID: \u00a7b" + PlaceholderTimeOnline.userToken() + "  \u00a7fPolymart: \u00a7b" + PlaceholderTimeOnline.polymartToken());
            // Reports whether two other plugins are installed, looked up by name in the plugin
            // manager.
            player.sendMessage("Other anticheat \u00a77// \u00a7fAAC5: \u00a7b" + (Bukkit.getPluginManager().getPlugin("AAC5") != null) + " \u00a77// \u00a7fReflex: \u00a7b" + (Bukkit.getPluginManager().getPlugin("Reflex") != null));
        }
    }
    
    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        if (!Branding.licensed && !PlaceholderTimeOnline.userToken().equals("%%__USER__%%") && player.hasPermission("matrix.notify") && !PlayerCheckListener.premiumWarned) {
            PlayerCheckListener.premiumWarned = true;
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), () -> {
                player.sendMessage(Messages.prefix + "\u00a7cIt seems that you purchased Matrix, but still running the free version!");
                player.sendMessage(Messages.prefix + "\u00a7cPlease join the discord server to get your premium account!");
            }, 30L);
        }
        // A join under one fixed name gets a message 20 ticks later, showing the version and the
        // value of CheckListener.enabled.
        if (player.getName().equals("ExampleUser")) {
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), () -> player.sendMessage("This server is running \u00a7bMatrix Anti Cheat\u00a7c (" + Matrix.getInstance().getDescription().getVersion() + ") \u00a77[" + CheckListener.enabled + "]"), 20L);
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommand(final PlayerCommandPreprocessEvent event) {
        if (!event.getMessage().toLowerCase().startsWith("/matrix")) {
            return;
        }
        if (Branding.licensed) {
            return;
        }
        if (!event.isCancelled()) {
            return;
        }
        // On unlicensed installs, a /matrix command cancelled by another listener is uncancelled,
        // so it still runs.
        event.setCancelled(false);
    }

    /**
     * Replaces the shared array. The static block calls this with new int[3] only when no array is
     * set yet.
     */
    public static void setCheckState(int[] checkState) {
        PlayerCheckListener.checkState = checkState;
    }

    /**
     * Returns the same array object, so a caller's writes are seen by all other callers.
     */
    public static int[] getCheckState() {
        return PlayerCheckListener.checkState;
    }

    /**
     * This field has no initializer, so declaring it after the static block does not reset the
     * array that block assigns. Adding "= null" here would wipe that array.
     */
    private static int[] checkState;
}
