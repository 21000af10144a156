package me.quanebex.matrix;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random values for the licence request.
 */
public class RandomUtil {
    private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** A number from 0 (inclusive) to 1 (exclusive). */
    public static double randomNumber() {
        return ThreadLocalRandom.current().nextDouble();
    }

    /** Letters and digits, as many as asked for. */
    public static String randomString(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(CHARACTERS.charAt(ThreadLocalRandom.current().nextInt(CHARACTERS.length())));
        }
        return text.toString();
    }
}
