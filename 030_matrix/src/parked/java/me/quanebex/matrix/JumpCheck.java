package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public class JumpCheck extends MatrixContext{

    public JumpCheck(PlayerData playerData) {
        super(playerData);
        setType(ArrayHolder.JUMP);
    }

    @Override
    public void check(PlayerMoveEvent event , Location from , Location to) {
        MovementData movementData = getPlayerData().getMovementData();
        event.getPlayer();

        // inWater is cleared on every move. It is set only when sprinting was set, and sprinting
        // is cleared here, so both last one move.
        movementData.inWater = false;
        if(movementData.sprinting) {
            movementData.sprinting = false;
            movementData.inWater = true;

            // 高度差只做比较, 不做处理
            if(to.getY() - from.getY() > 0.323) {
            }
        }
    }
}
