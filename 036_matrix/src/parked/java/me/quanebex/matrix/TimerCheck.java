/*
 * Keeps a per-player balance that rises when movement packets come faster than one per 50 ms and
 * falls when they come slower, and exposes it through getYOffset. Incoming packets that pass
 * PacketUtil.runCheck feed checkMovement, while teleports and outgoing position packets each
 * subtract 2.0.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.event.player.PlayerTeleportEvent;

public class TimerCheck extends PlayerCheck
{
	private long lastTime;
	private double yOffset;
	
	@Override
	public void onTeleport(final PlayerTeleportEvent e) {
		this.yOffset -= 2.0;
	}
	
	@Override
	public boolean onPacketReceive(final PacketType type, final PacketContainer con) {
		if (!PacketUtil.runCheck(type)) {
			return false;
		}
		this.checkMovement(type);
		return false;
	}

	public TimerCheck(final PlayerData data) {
		super(data);
		this.lastTime = Clock.now();
		this.yOffset = -25.0;
		// Lowers the starting -25.0 to -27.0; the floor in checkMovement brings it back up once a
		// checked packet leaves it below -25.0.
		this.onTeleport(Common.nullEvent);
	}
	
    private void checkMovement(final PacketType type) {
        final long now = Clock.now();
        long delta = Math.abs(now - this.lastTime);
        this.lastTime = now;
        // Long gaps between movement packets count as a single 50 ms tick
        if (type == PacketType.Play.Client.FLYING && delta > 55L) {
            delta = 50L;
        }
        // A packet 25 ms after the previous one adds 0.5, and one after 100 ms subtracts 1.0.
        this.yOffset += (50.0 - delta) / 50.0;
        // Only slow packets run these steps, each testing the value left by the step before.
        if (delta > 51L) {
            if (this.yOffset < 0.0) {
                this.yOffset += 0.02;
            }
            if (this.yOffset > 9.0) {
                this.yOffset -= 0.5;
            }
            if (this.yOffset > 1.0 && this.yOffset < 9.0) {
                this.yOffset -= 0.1;
            }
            if (this.yOffset > 20.0) {
                this.yOffset /= 2.0;
            }
        }
        if (this.yOffset < -25.0) {
            this.yOffset = -25.0;
        }
    }
    
    public double getYOffset() {
        return this.yOffset;
    }
    
    @Override
    public boolean onPacketSend(final PacketType type, final PacketContainer con) {
        if (type == PacketType.Play.Server.POSITION) {
            this.yOffset -= 2.0;
        }
        return false;
    }
}
