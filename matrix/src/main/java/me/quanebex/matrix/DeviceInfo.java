package me.quanebex.matrix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An id of the machine the server runs on, for licence support: a digest of its system, architecture, user and
 * processor count.
 */
public class DeviceInfo {
    public static String getHwid() {
        String machine = System.getProperty("os.name") + System.getProperty("os.arch") + System.getProperty("user.name")
                + Runtime.getRuntime().availableProcessors();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(machine.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
