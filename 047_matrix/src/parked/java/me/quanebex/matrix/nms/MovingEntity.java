package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Version-neutral view of a server-side entity that is moved by setting a velocity and position,
 * then read back for ground state and velocity. Each server version supplies its own
 * implementation.
 */
public interface MovingEntity {

    /**
     * 获取是否可飞行
     *
     * @return 是否可飞行
     */
    boolean isFlying();

    /**
     * 设置实体动量
     *
     * @param v 实体动量
     */
    void setVelocity(Vector v);

    /**
     * 获取是否在地面
     *
     * @return 是否在地面
     */
    boolean isOnGround();

    /**
     * 设置实体位置
     *
     * @param x x
     * @param y y
     * @param z z
     */
    void setPosition(double x, double y, double z);

    /**
     * 获取方块是否加载
     *
     * @param x x
     * @param z z
     * @return 方块是否加载
     */
    boolean isBlockLoaded(int x, int z);

    /**
     * 设置实体是否在地面
     *
     * @param onGround 是否在地面
     */
    void setOnGround(boolean onGround);

    /**
     * 获取实体动量
     * @return 实体动量
     */
    Vector getVelocity();

    /**
     * 设置实体对应的玩家
     * @param p 玩家
     */
    void setPlayer(Player p);
}
