/*
 * Base for named objects that subclasses make executable, with equality and hash taken from the
 * name alone, plus a static helper that XORs each character of a string with one of two keys
 * chosen by position. equals checks canEqual on the other object so that a subclass narrowing
 * canEqual refuses matches from either side.
 */
package me.quanebex.matrix;

public abstract class NamedObject {
    private String name;

    public static String xorDecode( String encoded){
        int[] flags = ExecutionFlags.get();
        char key1 = (char)(1 << 3 ^ (2 ^ 5)), key2, key3;
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        char[] resultChars = new char[len];
        key2 = (char) (4 << 4 ^ 3 << 1);
        key3 = (char) (4 << 4 ^ 2 << 1);
        int counter = len - 1, pos;
        char key;
        pos = counter;
        key = key3;
        // Walks backwards from the last char, alternating key3 and key2
        while(true) {
            if(pos >= 0) {
                // Starting at the last index, key3 (64^4 = 68) and key2 (64^6 = 70) alternate. For
                // a three-char input, indexes 2 and 0 use 68 and index 1 uses 70. XOR undoes
                // itself, so applying this twice returns the input.
                resultChars[pos] = (char)(chars[pos--] ^ key);
                if(pos >= 0) {
                    resultChars[pos] = (char)(chars[pos--] ^ key2);
                    continue;
                }
            }
            break;
        }

        return new String(resultChars);
    }

    public String getName() {
        return this.name;
    }

    public abstract void execute(ExecutionContext context, String arg);

    @Override
    public int hashCode() {
        int[] flags = ExecutionFlags.get();
        final int PRIME = 59;
        int result = 1;
        String name = this.getName();
        // A null name contributes 43, so a nameless object hashes to 1*59+43 = 102, and two null
        // names also compare equal below.
        result = result * PRIME + (name == null ? 43 : name.hashCode());
        return result;
    }

    public boolean canEqual( Object other) {
        return other instanceof NamedObject;
    }

    @Override
    public boolean equals( Object o) {
        int[] flags = ExecutionFlags.get();
        if(o == this) {
            return true;
        } else if(!(o instanceof NamedObject)) {
            return false;
        } else {
            NamedObject other = (NamedObject)o;
            // The other side is asked, not this one, so a subclass that overrides canEqual can
            // reject the match.
            if(!other.canEqual(this)) {
                return false;
            } else {
                String this$name = this.getName();
                String other$name = other.getName();

                return this$name == null? other$name == null :this$name.equals(other$name);
            }
        }
    }

    public NamedObject(String name) {
        this.name = name;
    }
}
