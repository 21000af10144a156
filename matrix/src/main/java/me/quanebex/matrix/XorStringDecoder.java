package me.quanebex.matrix;

/**
 * Reverses a two-key XOR encoding of strings.
 */
public class XorStringDecoder {

    public boolean enabled = false;

    /**
     * Keys are applied by position counted from the end, so they stay aligned whether the length
     * is odd or even. Running decode twice gives back the input.
     */
    public static String decode(String input){
        char[] chars = new char[input.length()];
        int c1 = (2^0b101)<<4^0b011;
        int i = input.length() - 1;
        int c2 = (0b101^0b011)<<0b011^(0b101^0b011);
        // walking backwards from the last char, keys alternate between c2 and c1
        for(i = input.length() - 1;i >= 0;i--) {
            chars[i] = (char) (input.charAt(i) ^ c2);
            if (--i >= 0) chars[i] = (char) (input.charAt(i) ^ c1);
        }
        return new String(chars);
    }

}
