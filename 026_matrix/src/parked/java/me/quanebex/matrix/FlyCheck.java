/*
 * Keeps a running vertical-velocity estimate from the timing of incoming packets. handleIncoming
 * passes packet types accepted by PacketFilter to updateVelocity, and server position packets and
 * teleports each lower the estimate by 2.0. Every handler returns false, so the estimate is only
 * state here.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import lombok.Getter;

import org.bukkit.event.player.PlayerTeleportEvent;

public class FlyCheck extends Guard {

    @Getter
    private double verticalVelocity = -25.0;
    private long lastTime = Clock.now();

    public FlyCheck(CheckConfig config) {
        super(config);
        setConfig(Checks.defaultConfig);
    }

    private void updateVelocity(final PacketType packetType) {
        final long nowTime = Clock.now();
        long timeDiff = Math.abs(nowTime - this.lastTime);
        this.lastTime = nowTime;
        // A FLYING packet after a gap of more than 55 ms counts as exactly 50 ms, so it adds
        // nothing and skips the decay branch below.
        if (packetType == PacketType.Play.Client.FLYING && timeDiff > 55L) {
            timeDiff = 50L;
        }
        // A gap shorter than 50 ms raises the value and a longer gap lowers it: for example, 40 ms
        // adds 0.2 and 60 ms subtracts 0.2.
        this.verticalVelocity += (50.0 - timeDiff) / 50.0;
        // These checks run in sequence on the updated value, so a value just above 9 can drop by
        // 0.5 and then by another 0.1.
        if (timeDiff > 51L) {
            if (this.verticalVelocity < 0.0) {
                this.verticalVelocity += 0.02;
            }
            if (this.verticalVelocity > 9.0) {
                this.verticalVelocity -= 0.5;
            }
            if (this.verticalVelocity > 1.0 && this.verticalVelocity < 9.0) {
                this.verticalVelocity -= 0.1;
            }
            if (this.verticalVelocity > 20.0) {
                this.verticalVelocity /= 2.0;
            }
        }
        // The floor of -25 is the same as the starting value.
        if (this.verticalVelocity < -25.0) {
            this.verticalVelocity = -25.0;
        }
    }

    @Override
    public boolean handleIncoming(final PacketType packetType, final PacketContainer packetContainer) {
        if (!PacketFilter.accepts(packetType)) {
            return false;
        }
        this.updateVelocity(packetType);
        return false;
    }

    @Override
    public boolean isPositionPacket(final PacketType packetType, final PacketContainer packetContainer) {
        if (packetType == PacketType.Play.Server.POSITION) {
            this.verticalVelocity -= 2.0;
            return false;
        }
        return false;
    }

    @Override
    public void onTeleport(final PlayerTeleportEvent event) {
        this.verticalVelocity -= 2.0;
    }

}
