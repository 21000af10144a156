/*
 * Routes Bukkit server events to per-player anti-cheat checks. Most handlers look up the player's
 * PlayerData by UUID and stop if there is none. They then call the matching hook on every check
 * whose type is enabled, whose player is not exempt, and whose type is enabled in the player's
 * world. Other handlers feed side data: piston and explosion blocks go to trackers, loaded chunks
 * to the chunk manager, and fixed velocities to the velocity tracker. Shared static state is the
 * CraftPlayer class, resolved once for filtering, and the bypassed flag, which the static
 * initializer sets to true.
 */
package me.quanebex.matrix;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import matrix.NameMapper;

import me.quanebex.matrix.compatibility.CompatibilityMarker;
import me.quanebex.matrix.condition.placeholders.PlaceholderTimeOnline;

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

@CompatibilityMarker
public class CheckDispatcher implements Listener{
	/**
	 * Resolved once in the static initializer and used by the place, interact and break handlers
	 * to pass only players whose runtime class is the server's CraftPlayer. Stays null when the
	 * lookup fails.
	 */
	private static Class<?> craftPlayerClass;
	private static final Set<Material> blockedMaterials;
	public static boolean debug;
	/**
	 * Static, so it flips once for the whole server, not once per player; nothing in this class
	 * resets it.
	 */
	private static boolean joinNotified;

	static {
		// Runs once at class load and forces bypassed to true, so isEnabled() returns false from
		// then on unless setBypassed(false) is called later.
		if(!isBypassed())setBypassed(true);
		try {
			// Builds the version-specific name org.bukkit.craftbukkit.<nms
			// version>.entity.CraftPlayer and passes it through NameMapper.mapDescriptor before
			// loading it.
			CheckDispatcher.craftPlayerClass = Class.forName(NameMapper.mapDescriptor("org.bukkit.craftbukkit." + VersionDetector.getNmsVersion() + ".entity.CraftPlayer"));
		} catch (ClassNotFoundException e) {
			// Only the stack trace is printed; class loading still continues and the remaining
			// statics are initialised.
			e.printStackTrace();
		}
		blockedMaterials = new HashSet<>();
		debug = false;
		joinNotified = false;
	}

	/**
	 * True exactly when checkType.isEnabled() equals isEnabled(): both true or both false. For
	 * example, with the dispatcher enabled and the type disabled it returns false.
	 */
	private static boolean hasSameEnabledState(CheckType checkType) {
		return isEnabled()?checkType.isEnabled():!checkType.isEnabled();
	}

	/**
	 * Replaces the priority of each handler whose single parameter's simple class name is a key in
	 * Config.eventPriorities, by editing the annotation's backing value map. This only has an
	 * effect if it runs before Bukkit registers this listener, because Bukkit reads the annotation
	 * at registration.
	 */
	public CheckDispatcher() throws Exception {
		// With no configured priorities there is nothing to rewrite, and the reflection below is
		// skipped entirely.
		if(Config.eventPriorities.size() == 0)return;
		// Keys are matched by event type, so every handler sharing a parameter type gets the same
		// priority. For EntityDamageByEntityEvent that is four handlers, including onPlayerAttack,
		// which declares LOW.
		for (Method i : getClass().getDeclaredMethods()) {
			// The flag is static, so if isEnabled() is true the constructor returns on the first
			// method and rewrites nothing; rewriting happens only while bypassed is true.
			if(isEnabled())return;
			// Keys are simple names such as "PlayerMoveEvent", not fully qualified ones. Methods
			// with any other parameter count are ignored.
			if(i.getParameterCount() == 1 && Config.eventPriorities.containsKey(i.getParameterTypes()[0].getSimpleName()))
			{
				// Replace the priority stored in the @EventHandler annotation with the configured one
				EventHandler eventHandler = i.getAnnotation(EventHandler.class);
				// Methods without @EventHandler, such as onVehicleExit, setBypassed or isFinite,
				// are skipped even if their parameter type is configured.
				if(eventHandler == null)continue;
				// At runtime an annotation instance is a JDK dynamic proxy; its invocation handler
				// holds the element values that calls like priority() return.
				InvocationHandler invocationHandler = Proxy.getInvocationHandler(eventHandler);
				try {
					Class invocationHandlerClass = invocationHandler.getClass();
					// The field name goes through NameMapper.mapFieldName before lookup. On
					// module-enforcing JDKs setAccessible can throw InaccessibleObjectException, a
					// RuntimeException, which the catch below handles.
					Field f = invocationHandlerClass.getDeclaredField(NameMapper.mapFieldName(invocationHandlerClass, "memberValues"));
					f.setAccessible(true);
					@SuppressWarnings("unchecked") Map<String, Object> memberValues = (Map<String, Object>)f.get(invocationHandler);
					EventPriority priority = Config.eventPriorities.get(i.getParameterTypes()[0].getSimpleName());
					// Overwrites the "priority" entry, so later priority() calls on this
					// annotation instance return the configured value instead of the declared one.
					memberValues.put("priority", priority);
					Matrix.log("(Priority) " + i.getParameterTypes()[0].getSimpleName() + " -> " + priority.name());
				} catch (NoSuchFieldException | IllegalAccessException | RuntimeException e1) {
					// A failure affects only this method; the loop carries on with the next
					// declared method.
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Both branches reject the two infinities but differ on NaN. While enabled, NaN passes,
	 * because NaN != infinity is true. While bypassed (the state after class load), NaN fails,
	 * because every comparison with NaN is false. For example, isFinite(Float.NaN) is false while
	 * bypassed.
	 */
	private static boolean isFinite(final float n) {
		if (isEnabled()) return n != Float.NEGATIVE_INFINITY && n != Float.POSITIVE_INFINITY;
		return n > Float.NEGATIVE_INFINITY && n < Float.POSITIVE_INFINITY;
	}
	
	@EventHandler
	public void onToggleSprint(PlayerToggleSprintEvent event) {
		// Gate shared by the dispatchers below: players with no PlayerData are skipped. Per check,
		// the type must be enabled and enabled in the player's world, and data.isExempt() is
		// re-read for each check.
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onToggleSprint(event);
	}
	
	@EventHandler
	public void onPistonExtend(BlockPistonExtendEvent e) {
		// Every block the piston moves is registered with the tracker of each player near that
		// block's location. A player near several moved blocks gets one addBlock call per block.
		for(Block i : e.getBlocks()) {
			for(Player player : PlayerUtil.getNearbyPlayers(i.getLocation())) {
				PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
				if(data != null) data.getTracker().addBlock(i);
			}
		}
		
		// The piston block itself is not part of getBlocks(), so it is registered separately for
		// the players near it.
		for(Player player : PlayerUtil.getNearbyPlayers(e.getBlock().getLocation())) {
			PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
			if(data != null) data.getTracker().addBlock(e.getBlock());
		}
	}
	
	@EventHandler
	public void onPistonRetract(BlockPistonRetractEvent e) {
		// Same registration as onPistonExtend, done for the blocks a retracting piston pulls and
		// for the piston block.
		for(Block i : e.getBlocks()) {
			for(Player player : PlayerUtil.getNearbyPlayers(i.getLocation())) {
				PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
				if(data != null) data.getTracker().addBlock(i);
			}
		}
		
		for(Player player : PlayerUtil.getNearbyPlayers(e.getBlock().getLocation())) {
			PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
			if(data != null) data.getTracker().addBlock(e.getBlock());
		}
		
	}
	
	/**
	 * Records a fixed velocity of (1.0, 1.0, 1.0) for a player leaving a vehicle; non-player
	 * passengers are ignored.
	 */
	public void onVehicleExit(VehicleExitEvent e) {
		if (!(e.getExited() instanceof Player)) return;
		Player player = (Player) e.getExited();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if (data == null) return;
		data.getVelocityTracker().addVelocity(1.0, 1.0, 1.0);
	}
	
	@EventHandler
	public void onBlockExplode(BlockExplodeEvent e) {
		final Matrix f = Matrix.getInstance();
		// Every block in the explosion's block list is handed to the client block manager, with no
		// filtering by nearby players.
		e.blockList().forEach(f.getClientBlockManager()::addBlock);
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
		// Only ender crystals damaging a player pass; the entity-type check makes the cast to
		// Player below valid.
		if (e.getEntityType() != EntityType.PLAYER) return;
		if (e.getDamager().getType() != EntityType.ENDER_CRYSTAL) return;
		Player player = (Player) e.getEntity();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if (data == null) return;
		// Records a fixed velocity of (0.5, 1.0, 0.5) for a player hit by an ender crystal.
		data.getVelocityTracker().addVelocity(0.5, 1.0, 0.5);
	}
	
	@EventHandler
	public void onEntityExplode(EntityExplodeEvent e) {
		final Matrix f = Matrix.getInstance();
		// Same as onBlockExplode, for explosions caused by entities.
		e.blockList().forEach(f.getClientBlockManager()::addBlock);
	}
	
	/**
	 * Records the same fixed (1.0, 1.0, 1.0) velocity as onVehicleExit, here for a player entering
	 * a vehicle.
	 */
	public void onVehicleEnter(VehicleEnterEvent e) {
		if (!(e.getEntered() instanceof Player)) return;
		Player player = (Player) e.getEntered();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if (data == null) return;
		data.getVelocityTracker().addVelocity(1.0, 1.0, 1.0);
	}
	
	@EventHandler
	public void onChunkLoad(ChunkLoadEvent e) {
		Chunk chunk = e.getChunk();
		// Every loaded chunk is passed on, whether or not any player is near it.
		Matrix.getInstance().getChunkManager().loadChunk(chunk);
	}
	
	@EventHandler
	public void onVehicleDamage(EntityDamageByEntityEvent event) {
		if (!(event.getEntity() instanceof Vehicle)) return;
		Vehicle v = (Vehicle) event.getEntity();
		Player player = null;
		
		// Servers before minor version 12 expose one passenger through getPassenger(); later
		// versions expose a list through getPassengers().
		if(ServerVersion.getMinorVersion() < 12) {
			Entity passenger = v.getPassenger();
			if ((passenger != null) && (passenger.getType() == EntityType.PLAYER))
				player = ((Player) passenger);
		} else {
			// the last player among the passengers is used
			for (Entity passenger : v.getPassengers()) {
				// Each later player overwrites the earlier one. For passengers [playerA, zombie,
				// playerB], playerB is chosen.
				if (passenger.getType() == EntityType.PLAYER) player = ((Player) passenger);
			}
		}
		// A vehicle with no player passenger dispatches nothing.
		if (player != null) {
			PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
			if (data == null) return;
			for (AbstractCheck i : data.getCheckManager().getChecks()) 
				if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onVehicleDamage(event);
		}
	}

	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled=true)
	public void onBedEnter(PlayerBedEnterEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onBedEnter(event);
	}
	
	@EventHandler
	public void onVehicleEnterCheck(VehicleEnterEvent event) {
		if (!(event.getEntered() instanceof Player)) return;
		Player player = (Player) event.getEntered();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onVehicleEnter(event);
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled=true)
	public void onBlockDamage(BlockDamageEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onBlockDamage(event);
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerMove(final PlayerMoveEvent event) {
		final Player player = event.getPlayer();
		Location from = event.getFrom();
		Location to = event.getTo();
		// invalid positions or rotations are pulled back to the origin
		if (!BadPacketsMovementCheck.isValidLocation(from) || !BadPacketsMovementCheck.isValidLocation(to)) {
			event.setCancelled(true);
			// Setting the destination to the origin as well as cancelling holds the player at the
			// from position.
			event.setTo(from);
			return;
		}
		// Only yaw is tested here. With the default bypassed state, isFinite also rejects NaN yaw.
		if (!isFinite(event.getFrom().getYaw()) || !isFinite(event.getTo().getYaw())) {
			event.setCancelled(true);
			event.setTo(from);
			return;
		}
		// Cross-world moves and dead players leave the stored history and location untouched.
		if (!(to.getWorld().equals(from.getWorld())) || player.isDead()) return;
		// If either end of the move is in an unloaded chunk, no history is built and no check
		// runs.
		if (!(ChunkUtils.isChunkLoaded(to.getWorld(), to.getX(), to.getZ())) || !(ChunkUtils.isChunkLoaded(from.getWorld(), from.getX(), from.getZ())))return;
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if (data == null) return;
		// When MOVE is disabled, a placeholder history with three false flags and an empty
		// collision cache is stored, so checks never read a stale or null history from this path.
		if (CheckType.MOVE.isEnabled()) data.setHistory(PlayerEnvironment.buildContext(from, to, player, data));
		else data.setHistory(new PlayerHistory(false, false, false, new CollisionCache(new ArrayList<>())));
		// This is reached only when player.isDead() was false at the cross-world test above.
		data.setDead(false);
		for (AbstractCheck i : data.getCheckManager().getChecks())
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onMove(event, from, to);
		// The location is stored after the checks run, so during onMove data still holds the
		// location stored by the previous processed move.
		data.setLocation(player.getLocation());
	}
	
	@EventHandler
	public void onDropItem(PlayerDropItemEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onDropItem(event);
	}
	
	@EventHandler
	public void onFishEntityCaught(PlayerFishEvent event) {
		// Only CAUGHT_ENTITY events with a player on the hook pass; the hooked player, not the
		// fisher, is the one whose checks receive onFishCaught.
		if (event.getState() != PlayerFishEvent.State.CAUGHT_ENTITY) return;
		if (event.getCaught() == null) return;
		if (!(event.getCaught() instanceof Player)) return;
		final Player p = ((Player)event.getCaught());
		PlayerData d = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
		if(d == null) return;
		// Pull velocity is one tenth of the vector from the caught player to the fisher. For
		// example, fisher at (10,64,0) and caught at (0,64,0) gives (1.0, 0.0, 0.0).
		Vector v = event.getPlayer().getLocation().toVector().subtract(event.getCaught().getLocation().toVector()).multiply(0.1);
		d.getVelocityTracker().addVelocity(v.getX(), v.getY(), v.getZ());
		for(AbstractCheck i : d.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !d.isExempt() && i.getCheckType().isEnabledIn(p.getWorld())) i.onFishCaught(event);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onAnimation(PlayerAnimationEvent event) {
		final Player player = event.getPlayer();
		// Only arm swings are forwarded; other animation types return before the data lookup.
		if(event.getAnimationType() != PlayerAnimationType.ARM_SWING) return;
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onArmSwing(event);
	}
	
	@EventHandler
	public void onPlayerDamaged(EntityDamageByEntityEvent event) {
		Entity e = event.getEntity();
		if (!(e instanceof Player)) return;
		Player player = (Player) e;
		if (!(event.getDamager() instanceof LivingEntity)) return;
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null)  return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) {
				// Each check is isolated: an exception is printed and the loop moves on, so one
				// failing check neither stops the others nor propagates to Bukkit.
				try {
					i.onDamagedByEntity(event);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("[Matrix/Error] c: " + i.getCheckType().getDisplayName() + " please report this to author!");
				}
			}
	}
	
	@EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
	public void onShootBow(EntityShootBowEvent event) {
		if (!(event.getEntity() instanceof Player)) return;
		Player player = (Player) event.getEntity();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onShootBow(event);
	}
	
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onChat(AsyncPlayerChatEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onChat(event);
	}

	@EventHandler
	public void onRespawn(PlayerRespawnEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onRespawn(event);
	}
	
	@EventHandler
	public void onFish(PlayerFishEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for (AbstractCheck i : data.getCheckManager().getChecks()) {
			// Receives every fishing state for the fisher's checks; onFishEntityCaught handles the
			// same event separately for the hooked player.
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onFish(event);
		}
	}
	
	@EventHandler
	public void onTeleport(PlayerTeleportEvent event) {
		Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		// Teleports with no destination are skipped before any check runs.
		if(event.getTo() == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onTeleport(event);
	}
	
	@EventHandler
	public void onToggleFlight(PlayerToggleFlightEvent event) {
		Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onToggleFlight(event);
		// The (0.0, 1.0, 0.0) velocity is recorded after the loop, so checks handling this same
		// event do not see it.
		data.getVelocityTracker().addVelocity(0.0, 1.0, 0.0);
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerAttack(EntityDamageByEntityEvent e) {
		if(!(e.getDamager() instanceof Player)) return;
		Player player = (Player) e.getDamager();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		// The IGNORE_ATTACK metadata is read from the attacking player, and it skips all checks
		// for that hit.
		if (player.hasMetadata("IGNORE_ATTACK")) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) {
				try {
					// onEntityHit runs only for living targets, while onDamageDealt also runs for
					// others, such as an ender crystal. If onEntityHit throws, onDamageDealt is
					// skipped for that check.
					if (e.getEntity() instanceof LivingEntity) i.onEntityHit(e);
					i.onDamageDealt(e);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("[Matrix/Error] @" + i.getCheckType().getDisplayName());
				}
			}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onItemConsume(PlayerItemConsumeEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onItemConsume(event);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityDamage(EntityDamageEvent e) {
		if (!(e.getEntity() instanceof Player))  return;
		Player player = (Player) e.getEntity();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onDamage(e);
	}
	
	@EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
	public void onRegainHealth(EntityRegainHealthEvent event) {
		// The entity-type test guarantees the cast to Player below.
		if (event.getEntityType() != EntityType.PLAYER) return;
		Player player = (Player) event.getEntity();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onRegainHealth(event);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent event) {
		// subclasses of the event (fired by other plugins) are ignored
		if(event.getClass() != BlockPlaceEvent.class) return;
		Player player = event.getPlayer();
		// The exact-class test above drops event subclasses; this test drops Player objects that
		// are not CraftPlayer instances.
		if(!craftPlayerClass.isInstance(player)) return;
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onPlace(event);
	}

	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled=true)
	public void onInventoryClick(InventoryClickEvent event) {
		// The clicker is a HumanEntity, which need not be a Player, so other humans are filtered
		// out here.
		if (!(event.getWhoClicked() instanceof Player)) return;
		Player player = (Player) event.getWhoClicked();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onInventoryClick(event);
	}
	
	@EventHandler
	public void onItemHeld(PlayerItemHeldEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onItemHeld(event);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onInteract(PlayerInteractEvent event) {
		// subclasses of the event (fired by other plugins) are ignored
		if (event.getClass() != PlayerInteractEvent.class) return;
		Player player = event.getPlayer();
		// Same two filters as onBlockPlace: exact event class, then CraftPlayer players only.
		if(!craftPlayerClass.isInstance(player)) return;
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onInteractBlock(event);
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void onBlockBreak(BlockBreakEvent event) {
		// While DebugCommand.verbose is set, every block break is cancelled at LOWEST priority,
		// before any filter and even for players without data.
		if(DebugCommand.verbose)event.setCancelled(true);
		Player player = event.getPlayer();
		if(!craftPlayerClass.isInstance(player)) return;
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		// Blocks carrying "block-ignore" metadata skip every check. The exact-class test below
		// still drops event subclasses, although it runs after the data lookup.
		if (event.getBlock().hasMetadata("block-ignore")) return;
		if (event.getClass() != BlockBreakEvent.class) return;
		for (AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onBreak(event);
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onVelocity(PlayerVelocityEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt() && i.getCheckType().isEnabledIn(player.getWorld())) i.onVelocity(event);
	}
	
	@EventHandler
	public void onChangeWorld(PlayerChangedWorldEvent event) {
		final Player player = event.getPlayer();
		PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
		if(data == null) return;
		// History and location are cleared before the checks run, so onSwitchWorld hooks see null
		// for both. This loop has no per-world enable test.
		data.setHistory(null);
		data.setLocation(null);
		for(AbstractCheck i : data.getCheckManager().getChecks()) 
			if (i.getCheckType().isEnabled() && !data.isExempt()) i.onSwitchWorld(event);
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void onAsyncChat(final AsyncPlayerChatEvent e) {
		
	}

	@EventHandler
	public void onJoin(final PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		// The flag is set only the first time all four conditions hold: unlicensed, a token
		// different from that literal, and a joining player with the matrix.notify permission.
		if(!Branding.licensed && !PlaceholderTimeOnline.userToken().equals("%%__USER__%%") && p.hasPermission("matrix.notify") && !joinNotified)
			joinNotified = true;
		p.getName().equals("ExamplePlayer");
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onCommand(final PlayerCommandPreprocessEvent e) {
		// The prefix test is case-insensitive and also matches longer commands that start with
		// "/matrix".
		if(!e.getMessage().toLowerCase().startsWith("/matrix")) return;
		// The event is left alone when Branding.licensed is true or when it is not cancelled.
		// Otherwise a cancellation made at an earlier priority is undone, so the command proceeds.
		if(Branding.licensed) return;
		if(!e.isCancelled()) return;
		e.setCancelled(false);
	}

	public static void setBypassed(boolean bypassed) {
		CheckDispatcher.bypassed = bypassed;
	}

	public static boolean isBypassed() {
		return bypassed;
	}

	/**
	 * Static and shared by all instances; the static initializer sets it to true at class load.
	 */
	private static boolean bypassed;
	
	public static boolean isEnabled() {
		// Inverse of bypassed, so it returns false right after class load.
		return !isBypassed();
	}
}
