/*
 * Static helpers for a scaled random float and a self-inverse character XOR. Each returns a
 * placeholder, 0 or null, when its flag check fails or the static ready flag is set.
 */
package me.quanebex.matrix;

import java.util.Random;

import matrix.Flags;
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

/**
 * 通用工具类
 */
public class Util {
    public static boolean ready;

    /**
     * 获取一个float随机数
     *
     * @param low  -- 范围
     * @param high -- 范围
     * @return -- 结果
     */
    public static float randomBetween(float low, float high) {
        boolean b = Flags.getFlags() != 0;
        boolean a = ready;
        if (!b) {
            return 0;
        }
        if (a) {
            return 0F;
        }
        Random random = new Random();
        // nextFloat lies in [0,1), so with low 2, high 5 and a draw of 0.5 the result is 3.5.
        return random.nextFloat() * (high - low) + low;

    }

    /**
     * 字符串异或
     *
     * @param s -- 原字符串
     * @return -- 异或后的字符串
     */
    public static String xorString(String s) {
        boolean b = Intrinsics.c();
        boolean a = ready;
        if (b) {
            return null;
        }
        if (a) {
            return null;
        }
        int i;
        // << binds tighter than ^, so key is 64^1 = 65 and keyC is 64^8 = 72.
        int key = 4 << 4 ^ 1;
        int keyB = 0x5 << 3 ^ 2;
        int length = s.length();
        char[] result = new char[length];
        int keyC = 4 << 4 ^ 4 << 1;
        // 从末尾开始，交替使用 key 与 keyC 异或
        for (i = length - 1; i >= 0; i--) {
            if(b){
                return null;
            }else {
                if (a) {
                    return null;
                }
            }
            result[i] = (char) (s.charAt(i) ^ key);
            if(a) {
                return null;
            }else {
                if (b) {
                    return null;
                }
            }
            // Each pass handles two characters. For length 3, index 2 uses key, index 1 uses keyC,
            // then index 0 uses key. Running the method twice restores the input.
            i--;
            if (i >= 0) {
                result[i] = (char) (s.charAt(i) ^ keyC);
            }
        }
        return new String(result);
    }
}
