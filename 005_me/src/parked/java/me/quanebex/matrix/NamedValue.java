/*
 * Abstract base that holds a name and requires subclasses to bind themselves to a BindingTarget
 * under a key. Equality and hashing use only the name. A static helper reverses a two-key
 * character XOR.
 */
package me.quanebex.matrix;

public abstract class NamedValue {

    public abstract void bindTo(BindingTarget parent, String key);
    private String name;
    public String getName() {
        return name;
    }

    public NamedValue(String name) {
        this.name = name;
    }

    // XOR-decodes the text from its last character backwards, alternating two keys.
    public static String unscramble(String text) {
        int key = ((3 ^ 5) << 4) ^ ((3 ^ 5) << 1);
        int key2 = (4 << 4) ^ ((3 << 2) ^ 1);

        char[] chars = new char[text.length()];
        int i = text.length() - 1;
        while (i >= 0) {
            chars[i] = (char) (text.charAt(i) ^ key2);
            i--;
            // Stops on odd lengths: for length 3, index 2 uses key2, index 1 key, index 0 key2.
            if (i < 0) break;
            chars[i] = (char) (text.charAt(i) ^ key);
            i--;
        }

        return new String(chars);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof NamedValue)) return false;
        final NamedValue other = (NamedValue) o;
        // canEqual lets a subclass refuse equality so that a.equals(b) and b.equals(a) agree.
        if (!other.canEqual((Object) this)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        // A null name hashes as 43, so two null-named values stay equal in both equals and
        // hashCode.
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        return result;
    }

    public boolean canEqual(final Object other) {
        return other instanceof NamedValue;
    }
}
