/*
 * Generic two-field holder with a Lombok constructor and getters, plus hand-written value equality
 * and hashing. It also has a second string decoder that XORs characters with two keys alternating
 * from the end. A nested class builds a sample pair and prints it.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 简易pair
 *
 * @param <A> 第一个对象
 * @param <B> 第二个对象
 */
@AllArgsConstructor
public class Pair<A, B> {
    @Getter
    public A first;
    @Getter
    public B second;

    // 从末尾开始，按位置交替用两个密钥异或解码字符串
    public static String decryptString(String text) {
        char[] encryptedChars = text.toCharArray();
        char[] decryptedChars = new char[encryptedChars.length];

        int encryptionCode = 5 << 4 ^ 2 << 2 ^ 3;
        int bitshiftCode = 3 << 3 ^ 2 ^ 5;

        // Walks backward two at a time: the last character and every second one before it take
        // bitshiftCode, and the one before each takes encryptionCode. With odd length, index 0 is
        // handled alone and takes bitshiftCode.
        for (int i = encryptedChars.length - 1; i >= 0; i--) {
            decryptedChars[i] = (char) (encryptedChars[i] ^ bitshiftCode);
            if (i > 0) {
                decryptedChars[i - 1] = (char) (encryptedChars[i - 1] ^ encryptionCode);
                i--;
            }
        }

        return new String(decryptedChars);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        // canEqual lets a subclass refuse equality with plain Pairs while keeping equals
        // symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisFirst = getFirst();
        Object otherFirst = other.getFirst();
        if (thisFirst == null ? otherFirst != null : !thisFirst.equals(otherFirst)) {
            return false;
        }
        Object thisSecond = getSecond();
        Object otherSecond = other.getSecond();
        return thisSecond == null ? otherSecond == null : thisSecond.equals(otherSecond);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object thisFirst = getFirst();
        // 59 is the multiplier and 43 replaces a null field, so a pair of two nulls hashes to
        // (1*59+43)*59+43 = 6061.
        result = result * 59 + (thisFirst == null ? 43 : thisFirst.hashCode());
        Object thisSecond = getSecond();
        result = result * 59 + (thisSecond == null ? 43 : thisSecond.hashCode());
        return result;
    }

    public boolean canEqual(Object other) {
        return other instanceof Pair;
    }

    private static class TestClass {
        public static void main(String[] args) {
            Pair<Double, Integer> sample = createSample();

            System.out.println(sample.first);
            System.out.println(sample.second);
        }

        private static Pair<Double, Integer> createSample() {
            return new Pair<>(0.1D, 1);
        }
    }
}
