/*
 * On each move, clears movedThisTick, then sets it only if pendingMoveCheck was raised, consuming
 * that flag so one request marks exactly one move.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveCheck extends Guard{
	
	@Override
	public void onMove(PlayerMoveEvent event, Location from, Location to) {
		final PlayerData data = getHolder().getPlayerData();
		event.getPlayer();
		
		data.movedThisTick = false;
		
		if(!data.pendingMoveCheck) return;
		data.pendingMoveCheck = false;
		
		data.movedThisTick = true;
	}
	
	public MoveCheck(CheckConfig config) {
		super(config);
		setCheck(Checks.MOVE);
	}
}
