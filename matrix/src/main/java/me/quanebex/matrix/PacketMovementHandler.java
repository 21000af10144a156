package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Location;

/**
 * 數據包移動處理器接口
 */
public interface PacketMovementHandler {
    /**
     * 當位置發生變化時調用
     *
     * @param player     玩家
     * @param oldPosition 舊位置
     * @param newPosition 新位置
     */
    default void onLocationChange(PlayerData player, Location oldPosition, Location newPosition) {
    }

    /**
     * 當旋轉發生變化時調用
     *
     * @param direction 數據包類型
     * @param yaw    偏航
     * @param pitch  仰角
     */
    default void onRotationChange(PacketType direction, float yaw, float pitch) {
    }

    /**
     * Every hook defaults to doing nothing or returning false, so an implementation cancels no
     * packet or event unless it overrides the matching method.
     */
    default boolean shouldCancelIncoming(PacketType type, PacketContainer packet) {
        return false;
    }
    default boolean shouldCancelOutgoing(PacketType type, PacketContainer packet) {
        return false;
    }
    default boolean shouldCancelEvent(PacketType type, PacketContainer packet, PacketEvent event) {
        return false;
    }

}
