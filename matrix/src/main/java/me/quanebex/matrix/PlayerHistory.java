package me.quanebex.matrix;

/**
 * What was around a player on the last move (built by PlayerEnvironment): a piston that moved nearby, slime or a
 * bed underfoot, and the blocks the move ran into.
 */
public class PlayerHistory {
    private final boolean pistonPushed;
    private final boolean onSlime;
    private final boolean onBed;
    private final CollisionCache collisionCache;

    public PlayerHistory(boolean pistonPushed, boolean onSlime, boolean onBed, CollisionCache collisionCache) {
        this.pistonPushed = pistonPushed;
        this.onSlime = onSlime;
        this.onBed = onBed;
        this.collisionCache = collisionCache;
    }

    public boolean isPistonPushed() {
        return pistonPushed;
    }

    public boolean isOnSlime() {
        return onSlime;
    }

    public boolean isOnBed() {
        return onBed;
    }

    public CollisionCache getCollisionCache() {
        return collisionCache;
    }
}
