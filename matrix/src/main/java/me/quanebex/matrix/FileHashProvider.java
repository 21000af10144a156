package me.quanebex.matrix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of the plug-in's jar, for licence support; empty when the plug-in runs from classes, not a jar.
 */
public class FileHashProvider {
    public static String getHash() {
        try {
            File file = new File(Matrix.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (!file.isFile()) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException | java.net.URISyntaxException e) {
            return "";
        }
    }
}
