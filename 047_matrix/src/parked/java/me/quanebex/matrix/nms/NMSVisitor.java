package me.quanebex.matrix.nms;

import me.quanebex.matrix.EntityWrapper;
import me.quanebex.matrix.BlockCheckType;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Entry point for version-specific server calls. Callers stay on Bukkit types, and one
 * implementation exists per server version package.
 */
public interface NMSVisitor {

    /**
     * 获取地图是否加载在X与Z位置
     *
     * @param world 世界
     * @param x     区块X
     * @param z     区块Z
     * @return 是否加载
     */
    boolean isLoadedAt(World world, int x, int z);

    /**
     * 将实体转换为包装实体
     *
     * @param e 实体
     * @return 包装实体
     */
    EntityWrapper wrapEntity(Entity e);

    /**
     * 获取方块的碰撞检查信息
     *
     * @param block 方块
     *
     * @return 碰撞检查信息
     */
    EntityWrapper[] getBlockChecks(Block block, BlockCheckType type);


    /**
     * 获取方块滑度
     * @param block 方块
     * @return 滑度
     */
    float getBlockSlipperiness(Block block);

    /**
     * 获取是否可飞行
     * @param player 玩家
     * @return 结果
     */
    boolean canFly(Player player);

    /**
     * 获取物品是否可吃
     * @param i 物品
     * @return 是否可吃
     */
    boolean isEdible(ItemStack i);

    /**
     * 获取实体生命值
     * @param entity 实体
     * @return 生命值
     */
    float getEntityHealth(LivingEntity entity);

    /**
     * 获取实体添加动量实体
     * @param world 世界
     * @return NMS实体
     */
    @Deprecated
    MovingEntity getMovingEntity(World world);

    /**
     * 获取方块NMS数据
     * @param block 方块
     * @return NMS方块数据
     */
    Object getBlockData(Block block);

    /**
     * 获取单个方块信息
     * @param block 方块
     * @return 碰撞包装对象
     */
    EntityWrapper getBlockInfo(Block block);

    /**
     * 获取方块伤害
     * @param player 玩家
     * @param block 方块
     * @return 方块伤害
     */
    float getBlockDamage(Player player, Block block);

    /**
     * 获取实体是否在水中
     * @param entity 实体
     * @return 是否在水中
     */
    boolean isInWater(Entity entity);
}
