/*
 * Base for keys identified only by a name string: subclasses implement apply against a
 * CheckVisitor, while equals and hashCode depend on the name alone, so keys with equal or
 * both-null names match when each accepts the other through canEqual.
 */
package me.quanebex.matrix;

public abstract class NamedKey {
    private String name;

    public NamedKey(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    public abstract void apply(CheckVisitor visitor, String o);

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof NamedKey)) return false;
        final NamedKey other = (NamedKey) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass narrows
        // canEqual to its own type.
        if (!other.canEqual((Object) this)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        return true;
    }

    public boolean canEqual(Object other) {
        return other instanceof NamedKey;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;

        final Object $name = this.getName();
        // A null name gives 1 * 59 + 43 = 102; otherwise the result is 59 plus the string's hash.
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        return result;
    }

    public static String decode(String input) {
        int secondKey = 125;
        int firstKey = 43;
        char[] chars = new char[input.length()];
        // Walks back from the last char, XORing with 43 and 125 in turn, so a length-3 input uses
        // 43, 125, 43 at indexes 2, 1, 0.
        int index = chars.length - 1;
        for (; ; ) {
            try {
                if (index < 0) {
                    break;
                }
                chars[index] = (char) (input.charAt(index--) ^ firstKey);
                if (index < 0) {
                    break;
                }
                chars[index] = (char) (input.charAt(index--) ^ secondKey);
            } catch (RuntimeException e) {
                throw rethrow(e);
            }
        }
        return new String(chars);
    }

    private static RuntimeException rethrow(RuntimeException runtimeException) {
        return runtimeException;
    }
}
