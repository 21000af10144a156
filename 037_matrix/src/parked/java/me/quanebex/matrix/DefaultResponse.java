/*
 * Mutable ResponseInfo record built on PropertyBag that holds a short version and a label, plus a
 * static XOR string helper.
 */
package me.quanebex.matrix;

public class DefaultResponse extends PropertyBag implements ResponseInfo
{
    private short version;
    private String label;

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public void setVersion(final short version) {
        this.version = version;
    }

    @Override
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Decodes an obfuscated string: characters are XOR-ed from the last one
     * backwards, alternating between two keys.
     */
    public static String decode(final String s) {
        // Keys go by position from the end: the last character uses 74 and the keys alternate
        // leftward. So for three characters, indices 2 and 0 use 74 and index 1 uses 102. Applying
        // the method twice returns the input.
        final char[] chars = new char[s.length()];
        int i = s.length() - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ 74);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ 102);
            i--;
        }
        return new String(chars);
    }

    @Override
    public short getVersion() {
        return this.version;
    }
}
