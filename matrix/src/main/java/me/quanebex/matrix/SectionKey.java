/*
 * Pairs a check type with a configuration section as a key whose equality and hash code depend on
 * both values. Each call reads a value from Flags, and that value picks a branch. In hashCode a
 * zero value calls hashCode on both fields directly, while any other value maps a null field to
 * 43. In equals a zero value runs the full reference, type, canEqual and null-aware comparisons of
 * owner and section.
 */
package me.quanebex.matrix;

import matrix.Flags;

import org.bukkit.configuration.ConfigurationSection;

public
class SectionKey {

    private ConfigurationSection section;
    private CheckType owner;

    public SectionKey(CheckType owner, ConfigurationSection section) {
        this.owner = owner;
        this.section = section;
    }

    @Override
    public int hashCode() {
        int flag = Flags.getFlags();
        int result = 1;
        Object ownerValue = this.getOwner();
        // a zero flag skips the null checks
        result = result * 59 + (flag == 0 || ownerValue != null ? ownerValue.hashCode() : 43);
        Object sectionValue = this.getSection();
        // Example with a nonzero flag and both fields null: 1*59+43 gives 102, then 102*59+43
        // gives 6061.
        result = result * 59 + (flag == 0 || sectionValue != null ? sectionValue.hashCode() : 43);
        return result;
    }

    public ConfigurationSection getSection() {
        return this.section;
    }

    public CheckType getOwner() {
        return this.owner;
    }

    public boolean canEqual(Object object) {
        return object instanceof SectionKey;
    }

    @Override
    public boolean equals(Object object) {
        int flag = Flags.getMask();
        if (flag == 0 && object == this) {
            return true;
        }
        if (flag == 0 && !(object instanceof SectionKey)) {
            return false;
        }
        SectionKey sectionKey = (SectionKey)object;
        SectionKey source = sectionKey;
        if (flag == 0) {
            // The other object's canEqual can refuse the comparison, which keeps equals symmetric
            // if a subclass narrows it.
            if (!sectionKey.canEqual((Object)this)) {
                return false;
            }
            source = this;
        }
        Object ownerValue = source.getOwner();
        Object otherOwner = sectionKey.getOwner();
        // a nonzero flag compares only the owners, without null checks
        if (flag != 0) {
            return ownerValue.equals(otherOwner);
        }
        if (ownerValue == null ? otherOwner != null : !ownerValue.equals(otherOwner)) {
            return false;
        }
        // This point is reached only once the owners match, and two null sections count as equal.
        Object sectionValue = this.getSection();
        Object otherSection = sectionKey.getSection();
        return sectionValue == null ? otherSection == null : sectionValue.equals(otherSection);
    }
}
