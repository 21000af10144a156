/*
 * Static helpers round numbers to fixed decimal places, test whether text parses as an int, and
 * reverse a per-character XOR on strings. Every static method checks the shared static flag, and
 * all but unscramble also consult Flags; when those checks fail, the rounding methods return 0 and
 * the parse test returns true.
 */
package me.quanebex.matrix;

import matrix.Flags;

public class RoundingUtils {
    
    public static boolean flag;
    
    public RoundingUtils() {
        boolean z = flag;
    }
    
    public static double roundToDecimals(double n, int d) {
        if (Flags.getFlags() != 0 && !flag) {
            // Scales by 10^d before rounding: n=3.14159, d=2 gives round(314.159)=314, then
            // 314/100=3.14.
            return Math.round(n * Math.pow(10, d)) / Math.pow(10, d);
        }
        return 0;
    }
    
    public static double roundToThousandths(double n) {
        if (Flags.getMask() == 0 && !flag) {
            return Math.round(n * 1000) / 1000D;
        }
        return 0;
    }
    
    public static float roundFloatToThousandths(float n) {
        if (Flags.getFlags() != 0 && !flag) {
            return Math.round(n * 1000) / 1000F;
        }
        return 0;
    }
    
    // XORs the characters from the last one backwards, alternating between the keys 91 and 29.
    public static String unscramble(String s) {
        if (flag) {
            return null;
        }
        int length = s.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ 91);
            i--;
            // With an odd length, this break ends the loop once index 0 has taken key 91.
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ 29);
            i--;
        }
        return new String(chars);
    }
    
    public static boolean isIntegerString(String str) {
        if (Flags.getMask() != 0 || flag) {
            return true;
        }
        // Null or text such as "12.5" makes parseInt throw, and the catch turns that into false.
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
