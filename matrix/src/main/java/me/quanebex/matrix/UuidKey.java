/*
 * Composite key made of a UUID and an int slot. Equality and hashing both read a flag table from
 * Intrinsics.b(). When that table is present, two keys are equal if their classes and slots match
 * and their UUIDs are both null or equal.
 */
package me.quanebex.matrix;

import java.util.UUID;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class UuidKey {
    private UUID uuid;
    private int slot;

    @Override
    public boolean equals(Object o) {
        // without a flag table the identity, class and slot checks are skipped
        int[] flags = Intrinsics.b();
        Object target = this;
        if (flags != null) {
            if (this == o) return true;
            target = o;
        }
        if (target == null) return false;
        Object candidate = getClass();
        if (flags != null) {
            if (candidate != o.getClass()) return false;
            candidate = o;
        }
        UuidKey that = (UuidKey) candidate;
        // The slot is compared first, so differing slots return false without reading either UUID.
        if (flags != null && slot != that.slot) return false;
        UUID own = uuid;
        if (flags != null) {
            if (own != null) return uuid.equals(that.uuid);
            own = that.uuid;
        }
        return own == null;
    }

    @Override
    public int hashCode() {
        int[] flags = Intrinsics.b();
        int result = uuid != null || flags == null ? uuid.hashCode() : 0;
        // With a flag table present, a null UUID in slot 3 hashes to 31 * 0 + 3 = 93.
        return 31 * result + slot;
    }

    public UuidKey(UUID uuid, int slot) {
        this.uuid = uuid;
        this.slot = slot;
    }
}
