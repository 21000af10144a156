// Stand-in for CraftBukkit's skull meta: the name of the player whose skin a head shows.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.Objects;

import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private String owner;

    @Override
    void copyFrom(CraftMetaItem other) {
        super.copyFrom(other);
        if (other instanceof CraftMetaSkull) {
            owner = ((CraftMetaSkull) other).owner;
        }
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && owner == null;
    }

    /** A player name has at most 16 characters; a longer one is refused. */
    @Override
    public boolean setOwner(String owner) {
        if (owner != null && owner.length() > 16) {
            return false;
        }
        this.owner = owner;
        return true;
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(owner, ((CraftMetaSkull) obj).owner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), owner);
    }

    @Override
    public String toString() {
        String plain = super.toString();
        if (owner == null) {
            return plain;
        }
        return plain.substring(0, plain.length() - 1) + (plain.length() > "meta{}".length() ? " " : "") + "owner=" + owner + "}";
    }
}
