/*
 * A ShortNamedTarget inheriting from CaseInsensitiveAttributes that stores a name and a short
 * code; getLabel returns the name and getLevel returns the code. A static decode turns XOR-encoded
 * text back into characters.
 */
package me.quanebex.matrix;

import matrix.Flags;

public class NamedShortEntry extends CaseInsensitiveAttributes implements ShortNamedTarget {
    private String name;

    @Override
    public String getLabel() {
        return this.name;
    }

    /**
     * A nonzero Flags.getFlags() XORs every character with key1; zero alternates key1 and key2,
     * starting with key1 at the last character.
     */
    public static String decode(String text){
        int b = Flags.getFlags();

        int length = text.length();
        char[] chars = new char[length];
        int key1 = (3 ^ 5) << 3 ^ 1;
        int key2 = (2 ^ 5) << 3 ^ 1;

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
    public void setCode(short code) {
        this.code = code;
    }

    @Override
    public void setName(String text) {
        this.name = text;
    }

    @Override
    public short getLevel() {
        return this.code;
    }

    private short code;
}
