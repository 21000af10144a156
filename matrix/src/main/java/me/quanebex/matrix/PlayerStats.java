/*
 * Per-player, per-CheckType tally holding a score and a separate count, both starting at 0.
 * addScore and subtractScore clamp the score at 0. equals and hashCode use uuid, level and score
 * but not count, so changing the score changes the hash.
 */
package me.quanebex.matrix;

import java.util.UUID;

public class PlayerStats
{
    private UUID uuid;
    private CheckType level;
    private Integer score;
    private int count;
    
    public CheckType getLevel() {
        return this.level;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final PlayerStats other = (PlayerStats)o;
        // Two null uuids count as equal; otherwise uuid.equals decides.
        if (((this.uuid != null) ? true : false) ? (!this.uuid.equals(other.uuid)) : (other.uuid != null)) {
            return false;
        }
        // Levels are compared with ==, not equals.
        if (this.level != other.level) {
            return false;
        }
        if (this.score != null) {
            return this.score.equals(other.score);
        }
        return other.score == null;
    }
    
    public int getCount() {
        return this.count;
    }
    
    public PlayerStats(final UUID uuid, final CheckType level) {
        this.count = 0;
        this.uuid = uuid;
        this.level = level;
        // setScore takes an int, so score stays non-null after construction and the null branches
        // in equals and hashCode are not reached through these methods.
        this.score = 0;
    }
    
    public void setCount(final int count) {
        this.count = count;
    }
    
    // XORs the characters from the last one backwards, alternating between two keys.
    public static String decodeString(final String encoded) {
        final char[] chars = encoded.toCharArray();
        final int evenKey = 5 << 4 ^ 5 << 1;
        final int oddKey = 4 << 4 ^ (2 << 2 ^ 3);
        // For length 4, indices 3 and 1 take evenKey and indices 2 and 0 take oddKey; the loop
        // ends after index 0 either way.
        int i = chars.length - 1;
        while (i >= 0) {
            chars[i] ^= (char) evenKey;
            --i;
            if (i < 0) {
                break;
            }
            chars[i] ^= (char) oddKey;
            --i;
        }
        return new String(chars);
    }
    
    @Override
    public int hashCode() {
        // Combines uuid, level and score with multiplier 31 and 0 for nulls, the same fields
        // equals compares.
        int result = (this.uuid != null) ? this.uuid.hashCode() : 0;
        result = 31 * result + ((this.level != null) ? this.level.hashCode() : 0);
        return 31 * result + ((this.score != null) ? this.score.hashCode() : 0);
    }
    
    /**
     * No clamping here, so a negative score stays until the next addScore or subtractScore call.
     */
    public void setScore(final int score) {
        this.score = score;
    }
    
    public void subtractScore(final int count) {
        final PlayerStats playerStats = this;
        // Example: score 3 minus 5 gives -2, which clamps to 0. A negative argument raises the
        // score instead.
        playerStats.score = playerStats.score - count;
        if (this.score < 0) {
            this.score = 0;
        }
    }
    
    public void addScore(final int count) {
        final PlayerStats playerStats = this;
        // The clamp catches a negative argument, and also an int sum that overflows past
        // Integer.MAX_VALUE into negatives, which resets the score to 0.
        playerStats.score = playerStats.score + count;
        if (this.score < 0) {
            this.score = 0;
        }
    }
    
    public Integer getScore() {
        return this.score;
    }
    
    public UUID getUuid() {
        return this.uuid;
    }
}
