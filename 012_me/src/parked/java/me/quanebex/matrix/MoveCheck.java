/*
 * Watches a player's incoming packets for sneak starts and sword release-use-item packets that
 * arrive less than 50 ms apart, and flags them. A fast release also sets a pending revert, which
 * the next move event applies by sending the player back to the previous location. Once per
 * second, the tick handler flags a heavier violation if both counters grew past their limits in
 * that window, then resets them.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveCheck extends Check{

    private long lastSneakTime;
    private int sneakCount = 0;

    private long lastBlockDigTime;
    private int blockDigCount;

    private int violationCount;

    private long lastTickTime;
    private boolean revertMove;

    public MoveCheck(PlayerData playerData){
        super(playerData);
        setCheckType(CheckType.MOVE);
    }

    @Override
    public boolean onPacketReceiving(PacketType packetType, PacketContainer packetContainer) {
        if(packetType == PacketType.Play.Client.ENTITY_ACTION){
            EnumWrappers.PlayerAction action = PacketUtil.readFirst(packetContainer.getPlayerActions());
            if(action == EnumWrappers.PlayerAction.START_SNEAKING){
                final long offset = System.currentTimeMillis() - lastSneakTime;
                // sneakCount counts consecutive starts under 50 ms apart. For example, starts at
                // 0, 20, 40 and 60 ms reach a count of 3 on the fourth start and flag. Any gap of
                // 50 ms or more resets the count.
                if(offset < 50){
                    if(++sneakCount >= 3){
                        flag("move.snk.pkt", "(sneak) send sneak packet frequently", 2);
                    }
                }else{
                    sneakCount = 0;
                }
                // The timestamp is taken after the comparison, so the offset always measures the
                // gap since the previous sneak start.
                lastSneakTime = System.currentTimeMillis();
            }
        }
        if(packetType == PacketType.Play.Client.BLOCK_DIG){
            EnumWrappers.PlayerDigType type = packetContainer.getPlayerDigTypes().read(0);
            if(type == EnumWrappers.PlayerDigType.RELEASE_USE_ITEM){
                final long time = System.currentTimeMillis() - lastBlockDigTime;
                if(time < 50 && getPlayerData().getPlayer().getItemInHand().getType().name().endsWith("SWORD")){
                    flag("move.blk.pkt", "(blocking) send release use item packet frequently: " + time, 2);
                    violationCount++;

                    // The next onMove call clears this flag, so only one move is reverted no
                    // matter how many flags arrive before it.
                    revertMove = true;
                }

                lastBlockDigTime = System.currentTimeMillis();
                blockDigCount ++;
            }
        }
        return false;
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        if(revertMove){
            revertMove = false;
            if(PlayerUtil.shouldSetBack(event.getPlayer()))
                event.setTo(from);
        }
    }

    @Override
    public void onTick() {
        // This gate gives the counters a window of about one second. On the first call
        // lastTickTime is 0, so the check passes.
        if(System.currentTimeMillis() - lastTickTime < 1000){
            return;
        }

        if(violationCount > 10 && blockDigCount > 8){
            flag("move.blk.packet", "(blocking) illegal using items when moving", 10);
        }

        lastTickTime = System.currentTimeMillis();
        this.blockDigCount = 0;
        this.violationCount = 0;
    }
}
