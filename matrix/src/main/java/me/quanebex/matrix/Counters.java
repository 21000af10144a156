package me.quanebex.matrix;

public class Counters {

    public boolean enabled = false;

    //XOR each character in place, walking from the end and alternating between two keys
    public static String xorDecode(String str) {
        char[] result = new char[str.length()];
        for (int i = str.length() - 1; i >= 0; ) {
            result[i] = (char) (str.charAt(i) ^ (2 << 3 ^ 1));
            i--;
            if (i < 0) {
                break;
            }
            result[i] = (char) (str.charAt(i) ^ (4 << 3 ^ 2));
            i--;
        }
        return new String(result);
    }

}
