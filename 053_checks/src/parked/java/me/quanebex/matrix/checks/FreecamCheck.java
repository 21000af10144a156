/*
 * Keeps two per-instance timestamps: handlePacket stamps lastInteractTime for interaction packets
 * and lastMoveTime for every other packet. check() compares both ages with fixed thresholds and
 * flags a valid player who keeps sending packets but has not interacted for a while. Both
 * timestamps start at construction time, so no flag is possible in the first 3.5 s.
 */
package me.quanebex.matrix.checks;

import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.event.PacketReceiveEvent;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.PacketWrapper;
import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.NotNull;
import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.Nullable;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Flags on-ground players whose last interact packet is older than 3.5 s
 * while other packets still arrived within the last 75 ms.
 */
public final class FreecamCheck extends Check {

    private long lastInteractTime;
    private long lastMoveTime = TimeUtil2.now();

    @NotNull
    public static final FreecamCheckCompanion Companion = new FreecamCheckCompanion(null);
    private static boolean alertEnabled = false;

    public FreecamCheck(@Nullable CheckData checkData) {
        super(checkData, CheckType.BAD_PACKETS);
        this.lastInteractTime = TimeUtil2.now();
    }

    /** Validates whether the player is in a state suitable for evaluation. */
    private boolean isValidPlayer(Player player) {
        return (player.getGameMode() == GameMode.SURVIVAL ||
                player.getGameMode() == GameMode.ADVENTURE) &&
                !player.isDead() &&
                player.isOnGround();
    }

    /**
     * Packet handling — updates last interact / move timestamps.
     */
    @Override
    public boolean handlePacket(@NotNull PacketTypeCommon packetType,
                                @NotNull PacketReceiveEvent event,
                                @Nullable PacketWrapper<?> packet) {
        // Any non-interaction packet, not only movement, refreshes lastMoveTime.
        if (PacketUtil.isInteraction(packetType)) {
            this.lastInteractTime = TimeUtil2.now();
        } else {
            this.lastMoveTime = TimeUtil2.now();
        }
        // Returns false for every packet.
        return false;
    }

    @Override
    public void check() {
        long now = TimeUtil2.now();

        // thresholds (ms)
        long interactTimeout = 3_500L;
        long moveFreshness = 75L;

        // Example: now 10000, last interact at 6000 (idle 4000 > 3500), last other packet at 9950
        // (50 <= 75), survival and on ground, so it flags with a: 4000, b: 50.
        if (alertEnabled &&
                (now - lastInteractTime) > interactTimeout &&
                (now - lastMoveTime) <= moveFreshness &&
                isValidPlayer(getPlayer())) {

            flag("bp.freecam", buildFreecamMessage(now - lastInteractTime, now - lastMoveTime), 2);

            // decay
            lastInteractTime += 50;
        }
    }

    /**
     * Static, so it turns alerts on or off for all instances at once.
     */
    public static final void setAlertEnabled(boolean b) {
        alertEnabled = b;
    }

    public static final boolean getAlertEnabled() {
        return alertEnabled;
    }

    /** Builds a human-friendly description of the freecam detection. */
    private static String buildFreecamMessage(long idleMs, long moveDelta) {
        return "might using freecam" +
                " (a: " + idleMs +
                ", b: " + moveDelta +
                ')';
    }
}
