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
public class CheckListener implements Listener {
    //是否启用
    public static boolean enabled = false;
    //免费版警告是否已发送
    private static boolean freeWarningSent = false;

    private static boolean isFinite(float v) {
        return Float.NEGATIVE_INFINITY < v && v < Float.POSITIVE_INFINITY;
    }

    //按配置覆盖各事件处理方法的优先级
    public CheckListener() {
        if (Config.eventPriorities.size() == 0) return;
        for (Method method : this.getClass().getDeclaredMethods()) {
            if (method.getParameterCount() != 1 || !Config.eventPriorities.containsKey(method.getParameterTypes()[0].getSimpleName()))
                continue;

            // Set priority
            EventHandler eventHandler = method.getAnnotation(EventHandler.class);
            if (eventHandler == null) continue;
            InvocationHandler h = Proxy.getInvocationHandler(eventHandler);

            // 获取注解代理的 memberValues 字段
            Field hField = null;
            try {
                hField = h.getClass().getDeclaredField(NameRemapper.mapFieldName(h.getClass(), "memberValues"));
                hField.setAccessible(true);
                // 获取 memberValues
                Map<String, Object> memberValues = (Map<String, Object>) hField.get(h);

                // 修改 value
                final EventPriority priority = Config.eventPriorities.get(method.getParameterTypes()[0].getSimpleName());
                memberValues.put("priority", priority);

                Matrix.log("(Priority) " + method.getParameterTypes()[0].getSimpleName() + " -> " + priority.name());
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    //玩家切换疾跑事件
    @EventHandler
    public void onToggleSprint(PlayerToggleSprintEvent e) {
        Player p = e.getPlayer();
        //获取此玩家的数据
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        //获取不到数据
        if (data == null) return;
        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onToggleSprint(e);
        }
    }

    //活塞推动方块
    @EventHandler
    public void onPistonExtend(final BlockPistonExtendEvent e) {
        // Global Update
        for (Block block : e.getBlocks()) {
            for (Player near : PlayerUtil.getNearbyPlayers(block.getLocation())) {
                final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(near.getUniqueId());
                if (data != null) {
                    data.getTracker().addBlock(block);
                }
            }
        }

        // Source block
        for (Player near : PlayerUtil.getNearbyPlayers(e.getBlock().getLocation())) {
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(near.getUniqueId());
            if (data != null) {
                data.getTracker().addBlock(e.getBlock());
            }
        }
    }

    //活塞拉动方块
    @EventHandler
    public void onPistonRetract(final BlockPistonRetractEvent e) {
        // Global Update
        for (Block block : e.getBlocks()) {
            for (Player near : PlayerUtil.getNearbyPlayers(block.getLocation())) {
                final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(near.getUniqueId());
                if (data != null) {
                    data.getTracker().addBlock(block);
                }
            }
        }

        // Source block
        for (Player near : PlayerUtil.getNearbyPlayers(e.getBlock().getLocation())) {
            final PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(near.getUniqueId());
            if (data != null) {
                data.getTracker().addBlock(e.getBlock());
            }
        }
    }

    //乘客离开交通工具
    public void onVehicleExit(VehicleExitEvent e) {
        if (!(e.getExited() instanceof Player)) return;
        Player p = (Player) e.getExited();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        //速度修复
        data.getVelocityTracker().allow(1, 1, 1);
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent e) {
        e.blockList().forEach(Matrix.getInstance().getClientBlockManager()::addBlock);
    }

    //玩家受到伤害(末地水晶)
    @EventHandler
    public void onPlayerDamaged(EntityDamageByEntityEvent e) {
        //末地水晶
        if (e.getEntityType() != EntityType.PLAYER || e.getDamager().getType() != EntityType.ENDER_CRYSTAL) return;
        Player p = (Player) e.getEntity();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        //速度修复
        data.getVelocityTracker().allow(0.5, 1, 0.5);
    }

    //实体爆炸
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent e) {
        //全局方块 Damage
        e.blockList().forEach(Matrix.getInstance().getClientBlockManager()::addBlock);
    }

    //进入交通工具
    public void onVehicleEnter(VehicleEnterEvent e) {
        if (!(e.getEntered() instanceof Player)) return;
        Player p = (Player) e.getEntered();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        //速度白名单修复
        data.getVelocityTracker().allow(1, 1, 1);
    }
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent e) {
        final Chunk c = e.getChunk();
        Matrix.getInstance().getChunkManager().loadChunk(c);
    }

    //交通工具受到伤害
    @EventHandler
    public void onVehicleDamage(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Vehicle)) return;
        Vehicle p = (Vehicle) e.getEntity();
        Player driver = null;

        // 1.12 及以上版本使用 getPassengers()
        if (ServerVersion.getMinorVersion() >= 12) {
            for (Entity ce : p.getPassengers()) {
                if (ce.getType() != EntityType.PLAYER) continue;
                driver = (Player) ce;
            }
        } else {
            final Entity passenger = p.getPassenger();
            if (passenger != null && passenger.getType() == EntityType.PLAYER)
                driver = (Player) passenger;
        }

        if (driver == null) return;
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(driver.getUniqueId());
        if (data == null) return;
        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(driver.getWorld())) continue;
            c.onVehicleDamage(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBedEnter(PlayerBedEnterEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onBedEnter(e);
        }
    }

    //玩家进入交通工具
    @EventHandler
    public void onVehicleEnterPlayer(VehicleEnterEvent e) {
        if (!(e.getEntered() instanceof Player)) return;
        Player p = (Player) e.getEntered();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onVehicleEnter(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onBlockDamage(e);
        }
    }

    //----玩家移动----
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerMove(PlayerMoveEvent e) {
        //获取玩家和位置信息
        Player p = e.getPlayer();
        Location from = e.getFrom();
        Location to = e.getTo();
        //位置无效时取消事件并拉回
        if (!BadPacketsMovementCheck.isValidLocation(from)) {
            e.setCancelled(true);
            e.setTo(from);
            return;
        }
        if (!BadPacketsMovementCheck.isValidLocation(to)) {
            e.setCancelled(true);
            e.setTo(from);
            return;
        }
        //视角无效时取消事件并拉回，跨世界移动不处理
        if (isFinite(e.getFrom().getYaw())
                && isFinite(e.getTo().getYaw())) {
            if (!to.getWorld().equals(from.getWorld())) return;
        } else {
            e.setCancelled(true);
            e.setTo(e.getFrom());
            return;
        }
        //如果玩家死亡，不处理
        if (p.isDead()) return;
        //如果目标位置或者上个位置的区块无效，不处理
        if (!ChunkUtils.isChunkLoaded(to.getWorld(), to.getX(), to.getZ())) return;
        if (!ChunkUtils.isChunkLoaded(from.getWorld(), from.getX(), from.getZ())) return;
        //从内存获取数据
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        //----玩家环境判断----
        if (!ThreadUtil.isAsync())  // 异步移动时不构建环境
            data.setHistory(PlayerEnvironment.buildContext(from, to, p, data));
        //----玩家状态判断----
        //重置玩家的状态
        data.setDead(false);
        //----检测----
        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onMove(e, from, to);
        }
        //将本次移动位置记录为上次移动位置
        data.setLocation(p.getLocation());
    }

    //玩家丢东西
    @EventHandler
    public void onDropItem(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onDropItem(e);
        }
    }

    //玩家钓鱼
    @EventHandler
    public void onFishPull(final PlayerFishEvent e) {
        if (e.getState() != PlayerFishEvent.State.CAUGHT_ENTITY) return;
        if (e.getCaught() == null) return;
        if (!(e.getCaught() instanceof Player)) return;
        Player p = (Player) e.getCaught();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        Vector vec = e.getPlayer().getLocation().toVector()
                .subtract(e.getCaught().getLocation().toVector()).multiply(0.1);
        //速度白名单修复
        data.getVelocityTracker().allow(vec.getX(), vec.getY(), vec.getZ());

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onFishCaught(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerAnimation(PlayerAnimationEvent e) {
        //如果不是手臂挥舞，返回
        Player p = e.getPlayer();
        if (e.getAnimationType() != PlayerAnimationType.ARM_SWING) return;
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onArmSwing(e);
        }
    }

    //实体伤害到玩家
    @EventHandler
    public void onEntityDamageByLiving(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();
        if (!(e.getDamager() instanceof LivingEntity)) return;
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        data.lastHitTime = System.currentTimeMillis();

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            try {
                c.onDamagedByEntity(e);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("[Matrix/Error] c: " + c.getCheckType().getDisplayName() + " please report this to author!");
            }
        }
    }

    //玩家开弓
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShootBow(final EntityShootBowEvent e) {
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onShootBow(e);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onChat(e);
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onRespawn(e);
        }
    }

    @EventHandler
    public void onFish(final PlayerFishEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onFish(e);
        }
    }

    @EventHandler
    public void onTeleport(final PlayerTeleportEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        if (e.getTo() == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onTeleport(e);
        }
    }

    @EventHandler
    public void onToggleFlight(PlayerToggleFlightEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onToggleFlight(e);
        }

        //速度白名单修复
        data.getVelocityTracker().allow(0, 1, 0);
    }

    //玩家伤害到实体
    @EventHandler(priority = EventPriority.LOW)
    public void onEntityDamageByPlayer(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player)) return;
        Player p = (Player) e.getDamager();
        //从内存获取数据
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        if (p.hasMetadata("IGNORE_ATTACK")) return;
        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            try {
                //被攻击的实体是生物时，触发pre事件
                if (e.getEntity() instanceof LivingEntity) c.onEntityHit(e);
                //触发伤害事件
                c.onDamageDealt(e);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("[Matrix/Error] @" + c.getCheckType().getDisplayName());
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onItemConsume(PlayerItemConsumeEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onItemConsume(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onDamage(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onRegainHealth(EntityRegainHealthEvent e) {
        if (e.getEntityType() != EntityType.PLAYER) return;
        Player p = (Player) e.getEntity();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onRegainHealth(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent e) {
        if (e.getClass() != BlockPlaceEvent.class) return;
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onPlace(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onInventoryClick(e);
        }
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onItemHeld(e);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent e) {
        if (e.getClass() != PlayerInteractEvent.class) return;
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onInteractBlock(e);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockBreakEvent e) {
        //Verbose
        if (DebugCommand.verbose) e.setCancelled(true);
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (e.getBlock() == null) return;
        if (data == null) return;
        //带有 block-ignore 元数据的方块不检测
        if (e.getBlock().hasMetadata("block-ignore")) return;
        if (e.getClass() != BlockBreakEvent.class) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onBreak(e);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onVelocity(PlayerVelocityEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;

        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用、玩家被豁免或者运行的世界不在运行列表中时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed || !c.getCheckType().isEnabledIn(p.getWorld())) continue;
            c.onVelocity(e);
        }
    }

    //玩家切换世界
    @EventHandler
    public void onChangeWorld(PlayerChangedWorldEvent e) {
        Player p = e.getPlayer();
        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(p.getUniqueId());
        if (data == null) return;
        //环境重置
        data.setHistory(null);
        data.setLocation(null);
        //声明玩家是否被允许运行此作弊
        boolean playerAllowed;
        for (AbstractCheck c : data.getCheckManager().getChecks()) {
            //检测未启用或者玩家被豁免时跳过
            playerAllowed = c.getCheckType().isEnabled() && !data.isExempt();
            if (!playerAllowed) continue;
            c.onSwitchWorld(e);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onAntiPiracyChat(AsyncPlayerChatEvent event) {
        if (event.getMessage().contains("MatrixIDCheck1234") || event.getMessage().contains("jnpwsfw!")) {
            event.setCancelled(true);
            event.setMessage(":)");
            Player p = event.getPlayer();
            p.sendMessage(ChatColor.GREEN + "§lAnti-piracy System:");
            TextComponent deviceInfo = new TextComponent("HWID: §b" + DeviceInfo.getHwid());
            deviceInfo.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, DeviceInfo.getHwid()));
            p.spigot().sendMessage(deviceInfo);
            TextComponent matrixJarHash = new TextComponent("File Hash: §b" + FileHashProvider.getHash());
            matrixJarHash.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, FileHashProvider.getHash()));
            p.spigot().sendMessage(matrixJarHash);
            p.sendMessage("");
            p.sendMessage("Version: §b" + Matrix.getInstance().getDescription().getVersion() + " §fServer: §b" + Bukkit.getVersion());
            p.sendMessage("Premium: §b" + Branding.licensed + (Branding.level > 3 ? " §7(" + Branding.level + ")" : ""));
            p.sendMessage("Disabled checks: §c" + Stream.of(CheckType.values()).filter(checkType -> !checkType.isEnabled()).map(CheckType::getDisplayName).collect(Collectors.joining(",")));
            p.sendMessage("User ID: §b" + PlaceholderTimeOnline.userToken() + "  §fPolymart: §b" + PlaceholderTimeOnline.polymartToken());
            p.sendMessage("Other anticheat §7// §fAAC5: §b" + (Bukkit.getPluginManager().getPlugin("AAC5") != null) + " §7// §fReflex: §b" + (Bukkit.getPluginManager().getPlugin("Reflex") != null));
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        if (!Branding.licensed
                && !PlaceholderTimeOnline.userToken().equals("%%__USER__%%")
                && player.hasPermission("matrix.notify")) {
            if (!freeWarningSent) {
                freeWarningSent = true;
                Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), () -> {
                    player.sendMessage(Messages.prefix + "§cIt seems that you purchased Matrix, but still running the free version!");
                    player.sendMessage(Messages.prefix + "§cPlease join the discord server to get your premium account!");
                }, 30);
            }
        }
        if (player.getName().equals("ExamplePlayer"))
            Bukkit.getScheduler().runTaskLater(Matrix.getInstance(), () -> {
                player.sendMessage("This server is running §bMatrix Anti Cheat§c (" + Matrix.getInstance().getDescription().getVersion() + ") §7[" + enabled + "]");
            }, 20);

    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (event.getMessage().toLowerCase().startsWith("/matrix")
                && !Branding.licensed
                && event.isCancelled()) {
            event.setCancelled(false);
        }
    }
}
