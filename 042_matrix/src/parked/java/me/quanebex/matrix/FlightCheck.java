/*
 * Keeps a running vertical offset driven by the timing between incoming movement packets: gaps
 * shorter than 50 ms raise it and longer gaps lower it. Outgoing position packets and teleports
 * each subtract 2 from the same offset. The receive hook passes only movement packets to
 * checkMovement, which updates both the offset and lastPacketTime. Neither packet hook cancels a
 * packet, since both return false.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.event.player.PlayerTeleportEvent;

public class FlightCheck extends BaseCheck {
    private double verticalOffset = -25;

    private long lastPacketTime = TimeUtils.currentMillis();

    public FlightCheck(CheckContext ctx) {
        super(ctx);

        setType(FlowGuard.FLIGHT);
    }

    @Override
    public boolean onPacketReceive(PacketType packetType, PacketContainer packetContainer) {
        if(!ExemptionUtils.isMovementPacket(packetType)) return false;
        checkMovement(packetType);
        return false;
    }

    @Override
    public boolean onPacketSend(PacketType packetType, PacketContainer packetContainer) {
        if(packetType == PacketType.Play.Server.POSITION) {
            verticalOffset -= 2;
        }
        return false;
    }

    public double getVerticalOffset() {
        return verticalOffset;
    }

    private void checkMovement(PacketType packetType) {
        final long now = TimeUtils.currentMillis();
        long playerTypicalNumber = Math.abs(now - lastPacketTime);
        lastPacketTime = now;

        //a long gap before a flying packet counts as a normal 50ms tick
        if (packetType == PacketType.Play.Client.FLYING) {
            // For example, a 200 ms gap before a flying packet becomes 50, so the adjustment below
            // adds nothing.
            if (playerTypicalNumber > 55) {
                playerTypicalNumber = 50;
            }
        }

        // Adds (50 - gap) / 50 to the offset: a 40 ms gap adds 0.2, and a 60 ms gap subtracts 0.2.
        verticalOffset += (50D - playerTypicalNumber) / 50D;

        // Only slow packets, with a gap over 51 ms, pull the offset toward the 1 to 9 band; for
        // example 30 drops by 0.5 to 29.5 and is then halved to 14.75.
        if(playerTypicalNumber > 51){
            if(verticalOffset < 0) {
                verticalOffset += 0.02;
            }
            if(verticalOffset > 9) {
                verticalOffset -= 0.5;
            }

            if(verticalOffset > 1 && verticalOffset < 9) {
                verticalOffset -= 0.1;
            }

            if(verticalOffset > 20) {
                verticalOffset /= 2;
            }
        }

        // The offset is floored only here, so a teleport or position packet can leave it below -25
        // until the next movement packet arrives.
        if(verticalOffset < -25){
            verticalOffset = -25;
        }
    }

    @Override
    public void onTeleport(PlayerTeleportEvent event) {
        verticalOffset -= 2;
    }
}
