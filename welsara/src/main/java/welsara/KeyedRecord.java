/*
 * Holds a record with a fixed long key and a mutable, nullable name and value, and defines
 * validity, equality and hashing over these fields. Equality and hashCode both use all three
 * fields, so equal records hash alike, while toString shows only the name. A static initializer
 * fills the message array that toString passes to its null check, so the array is ready before any
 * instance method runs.
 */
package welsara;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

final class KeyedRecord {

    /**
     * Set only by the constructor, while name and value can still change through the setters.
     */
    private final long key;
    private String name;
    private String value;

    /**
     * Changing name or value changes hashCode, so a record should not be mutated while it is
     * stored in a hash-based set or used as a map key.
     */
    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void setValue(@Nullable String value) {
        this.value = value;
    }

    /**
     * True only when the key is below 65535 and both name and value are non-null. For example, key
     * 65534 with both fields set gives true and key 65535 gives false. A negative key such as -1
     * also passes, because only the upper bound is checked.
     */
    public final boolean isValid() {
        if (this.key < 65535 && this.name != null) {
            return this.value != null;
        } else {
            return false;
        }
    }

    public final boolean isInvalid() {
        return !this.isValid();
    }

    public KeyedRecord(long key, @Nullable String name, @Nullable String value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }

    public final long getKey() {
        return this.key;
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier, counting a null field as 0, so key 0
        // with a null name and value hashes to 0.
        int keyHash = Long.hashCode(this.key);
        String field = this.name;
        int nameHash = field != null ? field.hashCode() : 0;
        field = this.value;
        return ((keyHash * 31 + nameHash) * 31 + (field != null ? field.hashCode() : 0));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // The same reference returns true at once. Otherwise o must be a KeyedRecord with an equal
        // key, name and value, and null or any other type gives false.
        if (this != o) {
            if (o instanceof KeyedRecord) {
                KeyedRecord it = (KeyedRecord) o;
                if (this.key == it.key && Checks.areEqual(this.name, it.name) && Checks.areEqual(this.value, it.value)) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Objects.toString turns a null name into the text "null".
        String s = Objects.toString(this.name);
        Checks.checkValueNotNull(s, decoded[0]);
        return s;
    }


    private static String[] decoded;
    private static final String EMPTY_STRING = "";
    private static final String BANNER_RULE = "###########################################################";
    private static final String COMMENT_MARK = "#";
    private static final String SOURCE_NOTICE = "# Ресурс скачан с сайта downloads.example:";
    private static final String SITE_PROMO = "# Лучшего сайта по сливам приватных ресурсов!";
    private static final String COMMENT_MARK_2 = "#";
    private static final String PROTECTION_NOTICE = "# Плагин защищен системой нашего форума, в него запрещается вносить любые модификации.";
    private static final String ON_ENABLE_NOTICE = "# В случае модификации метода onEnable(), работа плагина будет невозможна.";
    private static final String COMMENT_MARK_3 = "#";
    private static final String BANNER_RULE_2 = "###########################################################";

    static {
        initStrings();
    }

    // Decodes the message strings once, when the class is loaded.
    private static final void initStrings() {
        decoded = new String[] {
                StringDecoder.decode(EMPTY_STRING, 674883323)
        };
    }

}
