/*
 * Hash key pairing a SectionOwner with a ConfigurationSection, both possibly null, so the pair can
 * index hashed collections; it also carries a standalone static character decoder.
 */
package me.quanebex.matrix;

import org.bukkit.configuration.ConfigurationSection;

public class SectionKey {
    private ConfigurationSection section;
    private SectionOwner owner;

    public SectionKey(SectionOwner owner, ConfigurationSection section) {
        this.owner = owner;
        this.section = section;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SectionKey that = (SectionKey) o;
        // Owners must be the very same instance, while sections compare with equals, two null
        // sections counting as equal; hashCode stays consistent because identical owners share a
        // hash.
        return this.owner == that.owner && (this.section != null ? this.section.equals(that.section) : that.section == null);
    }

    public ConfigurationSection getSection() {
        return section;
    }

    public SectionOwner getOwner() {
        return owner;
    }

    @Override
    public int hashCode() {
        int result = owner != null ? owner.hashCode() : 0;
        result = 31 * result + (section != null ? section.hashCode() : 0);
        return result;
    }

    // 从末尾开始, 交替用两个key异或每个字符
    public static String decodeString(String s) {
        char[] chars = new char[s.length()];
        // Output keeps the input's length; for a length-3 input, indexes 2 and 0 use k and index 1
        // uses j.
        int i = chars.length - 1;
        int j = 5 << 4 ^ 4 << 1;
        int k = 4 << 4 ^ 5;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ k);
            i--;
            // Stops after an odd-length input's first character so index -1 is never read.
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ j);
            i--;
        }
        return new String(chars);
    }
}
