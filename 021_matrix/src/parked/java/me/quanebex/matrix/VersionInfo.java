/*
 * Parses the second delimited field of the version text into an int, once.
 */
package me.quanebex.matrix;

public class VersionInfo {
    private static int version = Integer.parseInt(
            VersionText.read().split(TextUtil.xorDecodeString(""))[1]);

    public static int getVersion() {
        return version;
    }

}
