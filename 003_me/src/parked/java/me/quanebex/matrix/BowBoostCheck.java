/*
 * Flags the shared check state as bow-boosted when projectile damage hits a player who is off the
 * ground, has not moved for over a second and made a weak shot within half a second. The move and
 * shoot events only record timestamps for the damage handler to compare.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class BowBoostCheck extends Check {
    private long lastMoveTime;
    public long lastShotTime;

    @Override
    public void onPlayerMove(PlayerMoveEvent event, Location from, Location to) {
        if (PlayerUtil.isMoving(event.getPlayer())) {
            lastMoveTime = TimeUtil.now();
        }
    }

    @Override
    public void onBowShoot(EntityShootBowEvent event) {
        if (event.getForce() <= 0.11) lastShotTime = TimeUtil.now();
    }

    @Override
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE) {
            // Example: damage at 5000 ms, last move at 3500 and last weak shot at 4700 passes
            // every guard (1500 > 1000, 300 <= 500) and sets the flag, which this check only sets
            // and never clears.
            if (event.getEntity().isOnGround())                     return; //地面修复
            else if (TimeUtil.now() - lastMoveTime <= 1000)    return; //攻击时移动
            else if (TimeUtil.now() - lastShotTime > 500) return; //攻击时射箭
            else getContext().getState().bowBoosted = true;
        }
    }

    public BowBoostCheck(CheckContext config) {
        super(config);
        setKey(CheckType.BOW_BOOST);
    }
}
