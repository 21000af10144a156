/*
 * An abstract key identified by a name string; subclasses implement apply to act on a KeyTarget
 * under a given name. Equality and hashing use only the name, with a canEqual hook. A static
 * decode turns XOR-encoded text back into characters.
 */
package me.quanebex.matrix;

public abstract class NamedKey {
    private String name;

    public String getName() {
        return this.name;
    }

    public NamedKey(String name){
        this.name = name;
    }

    public abstract void apply(KeyTarget config, String name);

    /**
     * Same backward XOR walk as EncodedConfig.decode, but with the flag test inverted: a nonzero
     * FlowKeys.primary() keeps key1 for every character, and zero alternates key1 and key2
     * starting at the last character.
     */
    public static String decode(String text){
        int b = FlowKeys.primary();

        int length = text.length();
        char[] chars = new char[length];
        int key1 = 5 << 3;
        int key2 = (3 ^ 5) << 4 ^ 3 << 1;

        // XOR decoding, working from the last character backwards
        int i = length - 1;
        while (true) {
            do {
                if (i < 0) {
                    return new String(chars);
                }
                chars[i] = (char) (text.charAt(i) ^ key1);
                i--;
            } while (b != 0);
            if (i < 0) {
                break;
            }
            chars[i] = (char) (text.charAt(i) ^ key2);
            i--;
        }

        return new String(chars);
    }

    @Override
    public int hashCode(){
        final int PRIME = 59;
        int c = FlowKeys.secondary();
        int result = 1;
        String text = getName();
        return result * PRIME + (c != 0 ? (text == null ? 43 : text.hashCode()) : text.hashCode());
    }

    @Override
    public boolean equals(Object o){
        int b = FlowKeys.primary();
        if (b == 0 && o == this) {
            return true;
        }
        if (b == 0 && !(o instanceof NamedKey)) {
            return false;
        }
        // source becomes this only on the zero-flag path; otherwise both compared names are read
        // from other.
        NamedKey other = (NamedKey) o;
        NamedKey source = other;
        if (b == 0) {
            if (!other.canEqual(this)) {
                return false;
            }
            source = this;
        }
        String text = source.getName();
        String otherText = other.getName();
        return (b != 0 || text != null) ? text.equals(otherText) : otherText == null;
    }

    public boolean canEqual(Object other){
        return other instanceof NamedKey;
    }
}
