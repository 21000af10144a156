package ua.zennedor.api.utils;

public class NumeralUtils {

    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] NUMERALS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /**
     * Writes a positive number in Roman numerals, for example 4 as "IV"; zero and negative numbers
     * give an empty string.
     */
    public static String toRomanNumber(int number) {
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++)
            while (number >= VALUES[i]) {
                roman.append(NUMERALS[i]);
                number -= VALUES[i];
            }
        return roman.toString();
    }

}
