/*
 * Immutable pair of a CheckType and a ConfigurationSection. Its equals and hashCode are
 * value-based, so two instances holding equal parts compare equal and hash alike.
 */
package me.quanebex.matrix;

import org.bukkit.configuration.ConfigurationSection;

public class CheckConfigCallback {

    private final CheckType checkType;

    private final ConfigurationSection configurationSection;

    public CheckConfigCallback(CheckType checkType, ConfigurationSection configurationSection) {
        this.checkType = checkType;
        this.configurationSection = configurationSection;
    }

    public CheckType getCheckType() {
        return checkType;
    }

    public ConfigurationSection getConfigurationSection() {
        return configurationSection;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        // Any object that is not a CheckConfigCallback, null included, is unequal.
        if(!(o instanceof me.quanebex.matrix.CheckConfigCallback))
            return false;
        final me.quanebex.matrix.CheckConfigCallback other = (me.quanebex.matrix.CheckConfigCallback) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass overrides
        // canEqual to reject plain instances.
        if(!other.canEqual(this))
            return false;
        final Object this$checkType = this.getCheckType();
        final Object other$checkType = other.getCheckType();
        // Two null fields count as equal, but one null and one non-null do not.
        if(this$checkType == null ? other$checkType != null : !this$checkType.equals(other$checkType))
            return false;
        final Object this$configurationSection = this.getConfigurationSection();
        final Object other$configurationSection = other.getConfigurationSection();
        if(this$configurationSection == null ? other$configurationSection != null : !this$configurationSection.equals(
                other$configurationSection))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof me.quanebex.matrix.CheckConfigCallback;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $checkType = this.getCheckType();
        // Null fields hash as 43, so with both fields null the result is (1 * 59 + 43) * 59 + 43 =
        // 6061.
        result = result * PRIME + ($checkType == null ? 43 : $checkType.hashCode());
        final Object $configurationSection = this.getConfigurationSection();
        // Fields are folded in a fixed order, so swapping which field holds a given value changes
        // the hash.
        result = result * PRIME + ($configurationSection == null ? 43 : $configurationSection.hashCode());
        return result;
    }
}
