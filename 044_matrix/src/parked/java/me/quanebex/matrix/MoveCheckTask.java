/*
 * A Runnable that carries one player move event, plus sprint and ground flags, into the MoveCheck
 * handler, recording the time of grounded moves first. Lombok generates equals and hashCode from
 * the player, the event and the two flags, leaving out the checker.
 */
package me.quanebex.matrix;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

@EqualsAndHashCode
public class MoveCheckTask implements Runnable{

    @EqualsAndHashCode.Exclude
    public final MoveCheck checker;
    private Player player;
    private PlayerMoveEvent event;
    private boolean sprinting;
    private boolean onGround;

    public MoveCheckTask(MoveCheck checker, Player player, PlayerMoveEvent event, boolean sprinting, boolean onGround) {
        this.checker = checker;
        this.player = player;
        this.event = event;
        this.sprinting = sprinting;
        this.onGround = onGround;
    }

    @Override
    public void run() {
        // Runs before the location checks, so a grounded move updates the last move time even when
        // it is then skipped.
        if (onGround) MoveCheck.updateLastMoveTime(checker,System.currentTimeMillis());
        if (!LocationUtils.isValid(event.getFrom())) return;
        // A null destination throws a NullPointerException here instead of returning.
        if (!LocationUtils.isValid(Objects.requireNonNull(event.getTo()))) return;
        MoveCheck.handleMove(checker, player, event, sprinting, onGround);
    }
}
