/*
 * Flags the context's player data when projectile damage hits an airborne entity soon after a
 * low-force bow shot while no movement has been recorded for over a second. The handlers share two
 * timestamps: shoot and move events stamp them, and the damage handler reads them.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class ProjectileCheck extends AbstractPacketListener {

    private long lastMoveTime;
    public long lastShotTime;

    public ProjectileCheck(CheckContext context) {
        super(context);
        setCheckType(Config.projectileType);
    }

    @Override
    public void onShootBow(EntityShootBowEvent event) {
        // Only shots at force 0.11 or below are recorded, and stronger shots keep the previous
        // timestamp.
        if (event.getForce() <= 0.11) {
            lastShotTime = Clock.now();
        }
    }

    @Override
    public void onPlayerMove(PlayerMoveEvent event, Location from, Location to) {
        if (PlayerUtils.isMoving(event.getPlayer())) {
            lastMoveTime = Clock.now();
        }
    }

    @Override
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE) {
            final boolean onGround = event.getEntity().isOnGround();

            if (!onGround) {

                // Before any move is recorded lastMoveTime is 0, so this difference equals the
                // clock value.
                final long timeSinceLastMove = Clock.now() - lastMoveTime;

                if (timeSinceLastMove > 1000) {
                    final long deltaShoot = Clock.now() - lastShotTime;

                    // Example: a shot at 10000 and damage at 10400 give 400 and flag, while damage
                    // at 10600 gives 600 and does not.
                    if (deltaShoot <= 500) {

                        getContext().getData().flagged = true;
                    }

                }

            }
        }
    }
}
