package me.quanebex.matrix.api;

import org.bukkit.entity.Player;

/**
 * 提供Matrix提供的操作
 */
public interface MatrixAPI {
    /**
     * 设置一个检测的状态
     * @param hackType 检测器类型
     * @param b 是否开启
     */
    void setEnable(HackType hackType, boolean b);

    /**
     * 触发检测流程，请谨慎使用
     * @param player 玩家
     * @param hackType 检测器
     * @param subtype 子类型
     * @param debugString 要传递给API的信息
     * @param vl 要显示的VL
     */
    void flag(Player player, HackType hackType,String subtype,String debugString,int vl);

    /**
     * 给更新对应的玩家的详细监控
     * @param player 玩家
     * @param status 开关
     */
    void setVerbose(Player player, boolean status);

    /**
     * 返回一个玩家的延迟
     * @param player
     * @return
     */
    int getLatency(Player player);

    /**
     * 重新读取一个玩家的权限缓存
     * @param player
     */
    void reloadPermissionCache(Player player);

    /**
     * This is the query counterpart of setEnable. It returns whether the given detection type is
     * currently on.
     */
    boolean isEnable(HackType hackType);

    /**
     * 返回一个玩家是否有权限绕过检测
     * @param player
     * @return boolean
     */
    boolean isBypass(Player player);

    /**
     * 将一个玩家设置成绕过权限用户
     * @param player
     * @param status
     */
    void setBypass(Player player, boolean status);

    /**
     * 返回服务器的TPS
     * @return Double
     */
    double getTPS();

    /**
     * 返回玩家对应检测器的VL
     * @param player
     * @param hackType
     * @return
     */
    int getViolations(Player player,HackType hackType);

    /**
     * 将玩家对应检测器的VL设置为一个值
     * @param player
     * @param hackType
     * @param vl
     */
    void setViolations(Player player,HackType hackType,int vl);

    /**
     * 玩家是否启用了详细显示
     * @param player
     * @return boolean
     */
    boolean hasVerbose(Player player);
}
