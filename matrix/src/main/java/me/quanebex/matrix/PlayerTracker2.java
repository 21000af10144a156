/*
 * Holds per-player state for one check: a UUID and owning CheckType fixed at construction, plus a
 * mutable tick and counter. addCount and removeCount adjust the counter and reset any negative
 * result to zero, while setCount stores its argument unchanged. equals and hashCode both cover
 * uuid, owner and count, so a tracker's hash changes with its count and it should not be mutated
 * while used as a key in a hash-based collection. A static string helper of the same two-key XOR
 * form also lives here.
 */
package me.quanebex.matrix;

import java.util.UUID;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class PlayerTracker2 {
    private int tick = 0;
    private CheckType owner = null;
    private UUID uuid = null;
    private Integer count = 0;

    public PlayerTracker2(UUID uuid, CheckType owner) {
        this.uuid = uuid;
        this.owner = owner;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getTick() {
        return tick;
    }

    public void setTick(int tick) {
        this.tick = tick;
    }

    public CheckType getOwner() {
        return owner;
    }

    /**
     * With a null Intrinsics.b(), adds the amount and resets a negative total to 0, e.g. count 2
     * plus -5 gives 0; overflow past Integer.MAX_VALUE wraps negative and is also reset to 0.
     */
    public void addCount(int count){
        int[] flags = Intrinsics.b();
        this.count += count;
        if(flags != null || this.count < 0){
            this.count = 0;
        }
    }

    /**
     * Mirror of addCount: count 3 minus 5 would be -2 and is clamped to 0.
     */
    public void removeCount(int count){
        int[] flags = Intrinsics.b();
        this.count -= count;
        if(flags != null || this.count < 0){
            this.count = 0;
        }
    }

    /**
     * Combines uuid, owner and count with the usual multiplier 31, covering the same fields equals
     * compares.
     */
    @Override
    public int hashCode() {
        int[] flags = Intrinsics.b();
        // with the guard set, fields are hashed without null checks
        int result = uuid != null || flags != null ? uuid.hashCode() : 0;
        result = 31 * result + (owner != null || flags != null ? owner.hashCode() : 0);
        result = 31 * result + (count != null || flags != null ? count.hashCode() : 0);
        return result;
    }

    /**
     * Same backward two-key decoding as in XorStringPacket with its own keys; output keeps the
     * input length and a null argument throws NullPointerException.
     */
    public static String xorReverse(String data) {
        int[] flags = Intrinsics.b();

        int length = data.length();
        final char[] cs = new char[length];
        int pos = length - 1;

        // decoded from the end, alternating between the keys 19 and 119
        while (pos >= 0) {
            cs[pos] = (char) (data.charAt(pos) ^ 19);
            pos--;

            if (flags != null) {
                continue;
            }
            // Ends the loop for odd-length input once the first key has handled the last
            // character.
            if (pos < 0) {
                break;
            }

            cs[pos] = (char) (data.charAt(pos) ^ 119);
            pos--;
        }
        return new String(cs);
    }

    /**
     * With a null Intrinsics.b(), identity returns true and null or a differing runtime class
     * returns false, so a subclass instance never equals a base one; uuid and count are then
     * compared with equals.
     */
    @Override
    public boolean equals(Object o) {
        int[] flags = Intrinsics.b();

        if (flags == null) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
        }

        // with the guard set, the class object itself is cast, which always fails
        final PlayerTracker2 other = (PlayerTracker2) (flags != null ? getClass() : o);
        if (uuid != null ? !uuid.equals(other.uuid) : other.uuid != null) return false;
        // The owner is compared by reference, not by equals.
        if (owner != other.owner) return false;
        return count != null ? count.equals(other.count) : other.count == null;
    }
}
