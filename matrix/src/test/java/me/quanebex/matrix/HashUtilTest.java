package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;

/**
 * The hex form of a digest. The algorithm's name is a hidden string, so the test gives the digest itself.
 */
class HashUtilTest {
    @Test
    void aDigestIsWrittenAsLowerCaseHex() throws NoSuchAlgorithmException {
        HashUtil.INSTANCE.setDigest(MessageDigest.getInstance("MD5"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.INSTANCE.digestString("abc"));
    }
}
