/*
 * Connects Bukkit server events to the per-player anticheat checks and to shared movement,
 * velocity, block and chunk state. Most handlers look up the player's PlayerData by UUID and stop
 * if there is none. They then pass the event to each check whose type is enabled, whose player is
 * not exempt and whose type applies to the player's world. Some handlers also update state before
 * or after that dispatch, such as expected velocity, blocks moved by pistons, freshly computed
 * move data and the last known location. The constructor can rewrite handler priorities from
 * settings, and the static fields are shared by every instance.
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

import matrix.NameRemapper;

import me.quanebex.matrix.compatibility.CompatibleWith;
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

@CompatibleWith
public class CheckListener implements Listener {

    /**
     * Server implementation class for players, loaded once when the class initializes, from a key
     * resolved through ServerInfo and NameRemapper. The block place, interact and break handlers
     * ignore any Player that is not an instance of it. If loading throws ClassNotFoundException,
     * the trace is printed and the field keeps its default null.
     */
    private static Class<?> craftPlayerClass;
    /**
     * Public flag that this class reads only to build the status line sent in onJoin.
     */
    public static boolean enabled = false;

    static {
        // When this block runs, decodedStrings still holds its default null, because it is
        // declared further down and has no initializer. getStrings() therefore returns null here
        // and this branch assigns nothing. isNotInfinite behaves differently depending on whether
        // that array is null.
        if (getStrings() != null) {
            setStrings(new String[5]);
        }
        try {
            craftPlayerClass = Class.forName(NameRemapper.remapDescriptor(ServerInfo.getString("entity.CraftPlayer")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared empty set, passed as both material arguments of the CollisionCache that onPlayerMove
     * builds when the MOVE check type is disabled.
     */
    private static final Set<Material> ignoredMaterials = new HashSet<>();
    /**
     * Static, so onJoin sends the purchase warning at most once while the class stays loaded, and
     * only to the first qualifying player, not once per player.
     */
    private static boolean freeWarningSent = false;

    public CheckListener() throws Exception{
        // An empty priority map leaves every annotation exactly as written.
        if(Settings.eventPriorities.size() == 0) return;

        for (Method method : getClass().getDeclaredMethods()) {
            if (method.getParameterCount() == 1 && Settings.eventPriorities.containsKey(method.getParameterTypes()[0].getSimpleName())) {
                EventHandler eventHandler = method.getAnnotation(EventHandler.class);
                // Methods without @EventHandler, such as onVehicleExit and onVehicleEnter, are
                // skipped even when their event type is configured.
                if (eventHandler == null) continue;
                /* Replace the annotation's priority with the configured one */
                try {
                    // Annotation instances are dynamic proxies, so their element values live in
                    // the invocation handler. The field holding them is looked up under a name
                    // NameRemapper may rewrite.
                    InvocationHandler ih = Proxy.getInvocationHandler(eventHandler);
                    Field memberValuesField = ih.getClass().getDeclaredField(NameRemapper.remapField(ih.getClass(), "memberValues"));
                    memberValuesField.setAccessible(true);

                    // This is the handler's own map of element values. Putting a new "priority"
                    // into it changes what this annotation instance reports from then on.
                    Map<String, Object> memberValues = (Map<String, Object>) memberValuesField.get(ih);
                    EventPriority requiredPriority = Settings.eventPriorities.get(method.getParameterTypes()[0].getSimpleName());
                    memberValues.put("priority", requiredPriority);
                    Matrix.log("(Priority) " + method.getParameterTypes()[0].getSimpleName() + " -> " + requiredPriority.name());
                } catch (NoSuchFieldException | IllegalAccessException | RuntimeException noSuchFieldException) {
                    noSuchFieldException.printStackTrace();
                }
            }
        }
    }

    // True only if the value is neither infinite nor NaN
    private static boolean isNotInfinite(float value) {
        // The result depends on whether getStrings() returns null. When it is null, each three-way
        // code below collapses to 1 if the value lies strictly inside that bound and to 0
        // otherwise.
        String[] sa = getStrings();
        // Three-way comparison against negative infinity: -1 when the value is greater, 0 when it
        // is equal, and 1 when neither is true, which only NaN produces.
        int n = Double.NEGATIVE_INFINITY < value ? -1 : (Double.NEGATIVE_INFINITY == value ? 0 : 1);
        if (sa == null) {
            // With the array null: -1 becomes 1 and both 0 and 1 become 0. So 90.0f gives 1 here,
            // while negative infinity and NaN give 0.
            n = n < 0 ? 1 : 0;
        }
        int n2 = value < Double.POSITIVE_INFINITY ? -1 : (value == Double.POSITIVE_INFINITY ? 0 : 1);
        if (sa == null) {
            n2 = n2 < 0 ? 1 : 0;
        }
        // With the array null, a yaw of 90.0f gives 1 & 1 & 1, which is true, and positive
        // infinity gives n2 = 0, which is false. With a non-null array the raw codes are combined:
        // a finite value gives -1 & -1 & 1, which equals 1, and either infinity makes one code 0.
        return (n & n2 & 1) != 0;
    }

    /**
     * Forwards sprint toggles. The exempt test sits inside the loop, so an exempt player is
     * skipped for every check in turn rather than once up front.
     */
    @EventHandler
    public void onSprintToggle(PlayerToggleSprintEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }
        for (AbstractCheck check : playerData.getChecks().getAll()) {
            if (!check.getCheckType().isEnabled()) continue;
            if (playerData.isExempt()) continue;
            if (!check.getCheckType().isApplicable(player.getWorld())) continue;
            check.onSprintToggle(event);
        }
    }

    /**
     * Adds each block an extending piston moves to the movement pistonBlocks of every player
     * PlayerUtil reports as near that block. A player near several moved blocks receives each of
     * them. Players without PlayerData are skipped.
     */
    @EventHandler
    public void onPistonExtend(BlockPistonExtendEvent event) {
        for (Block block : event.getBlocks()) {
            for (Player p : PlayerUtil.getNearbyPlayers(block.getLocation())) {
                PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
                if (data == null) continue;
                data.getMovement().pistonBlocks.add(block);
            }
        }
        // The piston block is added in its own pass because event.getBlocks() lists only the
        // blocks being moved.
        for (Player p : PlayerUtil.getNearbyPlayers(event.getBlock().getLocation())) {
            PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
            if (data == null) continue;
            data.getMovement().pistonBlocks.add(event.getBlock());
        }
    }

    /**
     * Same bookkeeping as onPistonExtend, for retracting pistons. When the piston pulls nothing,
     * getBlocks() is empty and only the piston block itself is recorded.
     */
    @EventHandler
    public void onPistonRetract(BlockPistonRetractEvent event) {
        for (Block block : event.getBlocks()) {
            for (Player p : PlayerUtil.getNearbyPlayers(block.getLocation())) {
                PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
                if (data == null) continue;
                data.getMovement().pistonBlocks.add(block);
            }
        }
        for (Player p : PlayerUtil.getNearbyPlayers(event.getBlock().getLocation())) {
            PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
            if (data == null) continue;
            data.getMovement().pistonBlocks.add(event.getBlock());
        }
    }

    public void onVehicleExit(VehicleExitEvent event) {
        LivingEntity entity = event.getExited();

        if(!(entity instanceof Player)) {
            return;
        }

        Player player = (Player) event.getExited();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        //Add velocity
        playerData.getVelocityTracker().addVelocity(1, 1, 1);
    }

    /**
     * Passes every block in the explosion's block list to the shared block handler. An empty list
     * does nothing.
     */
    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().forEach(Matrix.getInstance().getBlockHandler()::handleBlock);
    }

    /**
     * One of four handlers for EntityDamageByEntityEvent, each of which filters on its own. Here
     * only ender crystal hits on a player count, and they register an expected velocity of 0.5, 1,
     * 0.5 without calling any check.
     */
    @EventHandler
    public void onPlayerAttack(EntityDamageByEntityEvent e) {
        if (e.getEntityType() != EntityType.PLAYER) {
            return;
        }
        // Only damage dealt by an ender crystal
        if (e.getDamager().getType() != EntityType.ENDER_CRYSTAL) {
            return;
        }
        Player player = (Player) e.getEntity();
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }
        playerData.getVelocityTracker().addVelocity(0.5, 1, 0.5);
    }

    /**
     * Same as onBlockExplode, but for explosions caused by entities.
     */
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList().forEach(Matrix.getInstance().getBlockHandler()::handleBlock);
    }

    /**
     * Unannotated twin of onVehicleExit for entering a vehicle, recording the same expected
     * velocity of 1, 1, 1.
     */
    public void onVehicleEnter(VehicleEnterEvent event) {
        Entity entity = event.getEntered();

        if(!(entity instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntered();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        //Add velocity
        playerData.getVelocityTracker().addVelocity(1, 1, 1);
    }

    /**
     * Caches every chunk as the server loads it, whether or not a player is nearby.
     */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        Matrix.getInstance().getChunkCache().cacheChunk(chunk);
    }

    /**
     * Looks for a player riding the damaged vehicle and forwards the event to that player's
     * checks. Damage to any other kind of entity returns at once.
     */
    @EventHandler
    public void onVehicleDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Vehicle)) return;

        Vehicle vehicle = (Vehicle) event.getEntity();

        Player p = null;

        // From major version 12 the whole passenger list is scanned, so with several player
        // passengers the last one in the list is chosen. Older servers expose a single passenger
        // through getPassenger(), which may be null.
        if (ServerVersion.getMajor() >= 12) {
            for (Entity e : vehicle.getPassengers()) {
                if (e.getType() == EntityType.PLAYER) {
                    p = (Player) e;
                }
            }
        } else {
            Entity e = vehicle.getPassenger();
            if (e != null && e.getType() == EntityType.PLAYER)
                p = (Player) e;
        }

        if (p == null) return;

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if(playerData == null) {
            return;
        }

        for (AbstractCheck check : playerData.getChecks().getAll()) {
            if (!check.getCheckType().isEnabled()) continue;
            if (playerData.isExempt()) continue;
            if (!check.getCheckType().isApplicable(p.getWorld())) continue;
            check.onVehicleDamage(event);
        }
    }

    /**
     * With ignoreCancelled, bed entries already cancelled by an earlier handler never reach the
     * checks.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBedEnter(PlayerBedEnterEvent event) {
        Player player = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onBedEnter(event);
        }
    }

    /**
     * The annotated handler for vehicle entry. It forwards the event to the checks and records no
     * velocity, unlike the unannotated onVehicleEnter.
     */
    @EventHandler
    public void onPlayerVehicleEnter(VehicleEnterEvent event) {
        Entity entity = event.getEntered();

        if (!(entity instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntered();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;
            check.onPlayerVehicleEnter(event);
        }
    }

    /**
     * HIGH with ignoreCancelled, so block damage already cancelled by lower-priority handlers is
     * not checked.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event) {
        Player player = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onBlockDamage(event);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();

        // An origin or destination that fails LocationUtil.isValid, or a yaw that fails
        // isNotInfinite, cancels the move and resets it to the origin. This happens before any
        // player data is touched, so no check ever sees such a move.
        if (!LocationUtil.isValid(from)) {
            event.setCancelled(true);
            event.setTo(from);
            return;
        }

        if (!LocationUtil.isValid(to)) {
            event.setCancelled(true);
            event.setTo(from);
            return;
        }

        if (!isNotInfinite(event.getFrom().getYaw()) || !isNotInfinite(event.getTo().getYaw())) {
            event.setCancelled(true);
            event.setTo(from);
            return;
        }

        //Ignore cross world movement and dead players.
        if(!to.getWorld().equals(from.getWorld()) || player.isDead()) {
            return;
        }
        // Skip moves into or out of unloaded chunks
        if (!ChunkUtils.isChunkLoaded(to.getWorld(), to.getX(), to.getZ())) {
            return;
        }
        if (!ChunkUtils.isChunkLoaded(from.getWorld(), from.getX(), from.getZ())) {
            return;
        }

        // The data lookup happens only after the world, death and chunk filters pass, so moves
        // rejected by those filters leave movement state untouched.
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        // If the MOVE type is enabled, full move data is computed from both locations and the
        // player. Otherwise a PreparedData with three false flags is stored, along with a
        // collision cache spanning from to to. Either way, moveData belongs to the current move
        // before the checks read it.
        if (CheckType.MOVE.isEnabled()) {
            playerData.getMovement().moveData = BlockUtil.getMovement(from, to, player, playerData);
        } else {
            playerData.getMovement().moveData = new PreparedData(false, false, false, new CollisionCache(from.toVector(), to.toVector(), ignoredMaterials, false, ignoredMaterials));
        }
        // The valid flag is cleared on every move that reaches this point, before any check runs.
        playerData.getMovement().valid = false;

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onMove(event, from, to);
        }
        // Updated only after every check has run, so checks still see the position from before
        // this move. The early returns above leave the last location unchanged.
        playerData.setLastLocation(PlayerUtil.getLocation(player));
    }

    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        Player p = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(p.getWorld())) continue;

            check.onItemDrop(event);
        }
    }

    /**
     * Handles a player being hooked by someone else's rod, so the checks run for the hooked
     * player, not the angler. The pull is recorded before the checks run, so they already see it.
     */
    @EventHandler
    public void onFishCaughtCheck(PlayerFishEvent event) {
        if (event.getState() != PlayerFishEvent.State.CAUGHT_ENTITY) return;
        if (event.getCaught() == null) return;
        if (!(event.getCaught() instanceof Player)) return;

        Player player = (Player) event.getCaught();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        // add velocity
        Vector vec = event.getPlayer().getLocation().toVector().subtract(event.getCaught().getLocation().toVector()).multiply(0.1);
        playerData.getVelocityTracker().addVelocity(vec.getX(), vec.getY(), vec.getZ());

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onFishCaught(event);
        }
    }

    /**
     * Only ARM_SWING animations are forwarded. Other animation types return before the data
     * lookup.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onArmSwing(PlayerAnimationEvent event) {
        Player player = event.getPlayer();

        if(event.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;
            check.onArmSwing(event);
        }
    }

    /**
     * Forwards damage dealt to a player by any living entity. Each check call is wrapped, so an
     * exception in one check is printed with that check's name and the remaining checks still run.
     */
    @EventHandler
    public void onEntityDamaged(EntityDamageByEntityEvent event) {
        if(!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        if(!(event.getDamager() instanceof LivingEntity)) return;

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;
            try {
                check.onDamagedByEntity(event);
            }catch (Exception e) {
                e.printStackTrace();
                System.out.println("[Matrix/Error] c: " + check.getCheckType().getName() + " please report this to author!");
            }
        }
    }

    /**
     * Only bows shot by players are forwarded. With ignoreCancelled, shots already cancelled by
     * earlier handlers are skipped.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onShootBow(event);
        }
    }

    /**
     * MONITOR with ignoreCancelled, so chat cancelled earlier, including the diagnostic message
     * that onChatAntiPiracy cancels at LOWEST, never reaches the checks. AsyncPlayerChatEvent can
     * fire off the main server thread, so the checks' onChat may run asynchronously.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onChat(event);
        }
    }

    /**
     * Forwards respawns, filtered by the world the player is in when the event fires.
     */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player p = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(p.getWorld())) continue;

            check.onRespawn(event);
        }
    }

    /**
     * Forwards every fishing event to the angler's checks, in every state, unlike
     * onFishCaughtCheck, which handles only a hooked player.
     */
    @EventHandler
    public void onFish(PlayerFishEvent event) {
        Player p = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(p.getWorld())) continue;

            check.onFish(event);
        }
    }

    /**
     * Teleports with a null destination are dropped after the data lookup, so checks can rely on
     * getTo() being non-null.
     */
    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        if(event.getTo() == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onTeleport(event);
        }
    }

    /**
     * The checks see the toggle before the tracker is told to expect an upward velocity of 1,
     * because addVelocity runs after the loop.
     */
    @EventHandler
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onToggleFlight(event);
        }

        playerData.getVelocityTracker().addVelocity(0, 1, 0);
    }

    /**
     * Forwards attacks made by a player at LOW priority. onPlayerAttack is called only when the
     * target is a LivingEntity, while onDamageByPlayer is called for any target, such as a boat.
     * An exception in onPlayerAttack skips that check's onDamageByPlayer for this event, but the
     * other checks still run.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onDamageByPlayer(EntityDamageByEntityEvent event) {
        if(!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        //Skip attacks by players marked to be ignored
        if(player.hasMetadata("IGNORE_ATTACK")){
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            try {
                if (event.getEntity() instanceof LivingEntity) {
                    check.onPlayerAttack(event);
                }
                check.onDamageByPlayer(event);
            }catch (Exception e) {
                e.printStackTrace();
                System.out.println("[Matrix/Error] @" + check.getCheckType().getName());
            }
        }
    }

    /**
     * Forwards item consumption at HIGH priority. Cancellation is not looked at, so cancelled
     * events are forwarded too.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onItemConsume(PlayerItemConsumeEvent event) {
        Player p = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(p.getWorld())) continue;
            check.onItemConsume(event);
        }
    }

    /**
     * Forwards all damage taken by players, from any cause. This includes damage-by-entity events,
     * which are a subclass of EntityDamageEvent and are also seen by the handlers above.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageEvent event) {
        if(!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();


        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onEntityDamage(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHealthRegain(EntityRegainHealthEvent event) {
        // The entity type is tested before the cast, so regeneration on other entities never
        // reaches the cast.
        if(event.getEntityType() != EntityType.PLAYER) return;

        Player player = (Player) event.getEntity();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onHealthRegain(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent event) {
        //Only handle plain BlockPlaceEvent, not subclasses
        if(event.getClass() != BlockPlaceEvent.class){
            return;
        }
        Player player = event.getPlayer();
        // Players that are not instances of the server's player implementation class are skipped.
        if(!craftPlayerClass.isInstance(player)) return;

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onPlace(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only clicks by a Player are forwarded. Any other HumanEntity returns at once.
        if(!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onInventoryClick(event);
        }
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player p = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(p.getWorld())) continue;

            check.onItemHeld(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        // Only the exact PlayerInteractEvent class is forwarded. Every such event goes to
        // onInteractBlock, including clicks that hit no block.
        if(event.getClass() != PlayerInteractEvent.class){
            return;
        }
        Player player = event.getPlayer();
        if(!craftPlayerClass.isInstance(player)) return;

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onInteractBlock(event);
        }
    }

    /**
     * Runs at LOWEST, ahead of the other handlers for this event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockBreakEvent event) {

        // While ToggleCommand.broadcast is set, every block break is cancelled here, for every
        // player, before the other filters. The checks below still receive the cancelled event.
        if(ToggleCommand.broadcast){
            event.setCancelled(true);
        }

        Player player = event.getPlayer();

        if(!craftPlayerClass.isInstance(player)) return;

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        // Blocks tagged "block-ignore" and subclasses of BlockBreakEvent skip the checks. This
        // test comes after the cancellation above, so it does not undo it.
        if(event.getBlock().hasMetadata("block-ignore") || event.getClass() != BlockBreakEvent.class){
            return;
        }
        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onBreak(event);
        }
    }

    /**
     * At MONITOR, the checks see the velocity as left by every lower priority.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onVelocity(PlayerVelocityEvent event) {
        Player player = event.getPlayer();

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(playerData == null) {
            return;
        }

        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;
            if(!check.getCheckType().isApplicable(player.getWorld())) continue;

            check.onVelocity(event);
        }
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if(playerData == null) {
            return;
        }

        // Clears the previous position and teleport target whenever movement data exists, so
        // movement state from the old world is not carried into the new one.
        if(playerData.getMovement() != null){
            playerData.getMovement().lastPosition = null;
            playerData.getTeleportData().setTarget(null);
        }

        // There is no isApplicable filter here, so enabled checks hear about the switch even when
        // their type does not apply to the new world.
        for(AbstractCheck check : playerData.getChecks().getAll()) {
            if(!check.getCheckType().isEnabled()) continue;
            if(playerData.isExempt()) continue;

            check.onSwitchWorld(event);
        }
    }

    /**
     * 为了防盗版
     * */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatAntiPiracy(AsyncPlayerChatEvent chatEvent){
        // Runs at LOWEST without ignoreCancelled, ahead of onChat. Any sender whose name does not
        // contain "Dev" returns with the message untouched. A matching sender's message is
        // cancelled and replaced with ":)", so onChat never sees it.
        if(chatEvent.getMessage().contains("MatrixIDCheck1234")) {
            if(chatEvent.getPlayer().getName().contains("Dev")){
                chatEvent.setCancelled(true);
                chatEvent.setMessage(":)");
            }else{
                return;
            }
            // It is used to provide anti-piracy information
            Player player = chatEvent.getPlayer();
            // These diagnostic lines go only to the sender, never to other players.
            player.sendMessage(ChatColor.GREEN + "\u00a7lAnti-piracy System:");
            TextComponent hwid = new TextComponent("HWID: \u00a7b" + SessionInfo.getHwid());
            // Clicking the HWID line or the hash line suggests that value into the player's chat
            // input.
            hwid.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, SessionInfo.getHwid()));
            player.spigot().sendMessage(hwid);
            TextComponent hash = new TextComponent("File Hash: \u00a7b" + FileHash.get());
            hash.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, FileHash.get()));
            player.spigot().sendMessage(hash);
            player.sendMessage("");
            player.sendMessage("Version: \u00a7b" + Matrix.getInstance().getDescription().getVersion() + " \u00a7fServer: \u00a7b" + Bukkit.getVersion());
            // The protocol version is shown in parentheses only when it is greater than 3.
            player.sendMessage("Premium: \u00a7b" + LicenseInfo.premium + (ProtocolVersion.getVersion() > 3 ? " \u00a77(" + ProtocolVersion.getVersion() + ")" : ""));
            // Lists the names of every CheckType that is not enabled, joined by commas. If all are
            // enabled, nothing follows the label.
            player.sendMessage("Disabled checks: \u00a7c" + Stream.of(CheckType.values()).filter(check -> !check.isEnabled()).map(CheckType::getName).collect(Collectors.joining(",")));
            player.sendMessage("User ID: \u00a7b" + PlaceholderTimeOnline.getUserPlaceholder() + "  \u00a7fPolymart: \u00a7b" + PlaceholderTimeOnline.getPolymartPlaceholder());
            // Reports, as true or false, whether plugins registered under two particular names are
            // loaded.
            player.sendMessage("Other anticheat \u00a77// \u00a7fAAC5: \u00a7b" + (Bukkit.getPluginManager().getPlugin("AAC5") != null) + " \u00a77// \u00a7fReflex: \u00a7b" + (Bukkit.getPluginManager().getPlugin("Reflex") != null));
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        /* Anti pirates */
        boolean antipiracy =
                !PlayerDataManager.disabled &&
                !PlaceholderTimeOnline.getUserPlaceholder().equals("%%__USER__%%") &&
                player.hasPermission("matrix.notify") &&
                !freeWarningSent;


        if(antipiracy) {
            // The flag is set before the task is scheduled, so another qualifying join within the
            // 30-tick delay does not queue a second warning.
            freeWarningSent = true;

            // The warning is sent 30 ticks later, which is 1.5 seconds at 20 ticks per second, to
            // the player captured at join time.
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), () -> {
                player.sendMessage(Messages.prefix + "\u00a7cIt seems that you purchased Matrix, but still running the free version!");
                player.sendMessage(Messages.prefix + "\u00a7cPlease join the discord server to get your premium account!");
            }, 30L);
        }

        // A player with this exact name receives, 20 ticks later, a line with the plugin version
        // and the current value of enabled.
        if(player.getName().equals("DevExample")){
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(),
                    () -> player.sendMessage("This server is running \u00a7bMatrix Anti Cheat\u00a7c (" + Matrix.getInstance().getDescription().getVersion() + ") \u00a77[" + enabled + "]"), 20L);
        }
    }

    /**
     * The only array read by isNotInfinite, where only whether it is null affects the result.
     * setStrings and getStrings store and return it as is.
     */
    private static String[] decodedStrings;

    public static void setStrings(String[] strings) {
        decodedStrings = strings;
        return;
    }

    public static String[] getStrings() {
        return decodedStrings;
    }

    /**
     * Returns the given exception unchanged, without wrapping or logging it.
     */
    private static Exception passException(Exception exception) {

        return exception;
    }

}
