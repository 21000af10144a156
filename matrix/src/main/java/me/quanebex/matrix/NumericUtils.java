/*
 * Static helpers for rounding numbers, testing integer strings and XOR-transforming strings by
 * position.
 */
package me.quanebex.matrix;

public class NumericUtils {
    public static String xorString(String original){
        final int key = 5 << 3 ^ 2;
        char[] chars = original.toCharArray();
        int i = chars.length - 1;
        final int key2 = (3 ^ 5) << 4 ^ 1;
        final int key3 = (3 ^ 5) << 4 ^ 1 << 1;

        // Characters are taken from the end, the last with key3, the one before with key2, and so
        // on; length is kept, and transforming the result again restores the input.
        while (true) {
            // 从末尾开始，交替使用两个密钥异或
            if(i >= 0) {
                chars[i] = (char)(original.charAt(i--) ^key3);
            }
            else {
                break;
            }
            if(i >= 0) {
                chars[i] = (char)(original.charAt(i--) ^key2);
            }
            else {
                break;
            }
        }

        return new String(chars);
    }

    public static float roundFloatTo3(float num) {
        // The cast to float makes the division fractional: 1.23456f becomes 1234.56, rounds to
        // 1235, then 1.235.
        return (float)Math.round(num * 1000) / 1000;
    }

    public static double roundDoubleToPlaces(double num,int places) {
        // For 3.14159 and 2 places, 314.159 rounds to 314, giving 3.14.
        return (double)Math.round(num * Math.pow(10,places)) / Math.pow(10,places);
    }

    public static double roundDoubleTo3(double num){
        return (double)Math.round(num * 1000) / 1000;
    }

    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch(Exception e) {
            return false;
        }
    }
}
