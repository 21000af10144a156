/*
 * Parses the server version number once at class load and exposes it through getVersion.
 */
package me.quanebex.matrix;

public class VersionHolder {
    private static int version;

    public static int getVersion() {
        return version;
    }

    static {
        // Takes the second token of the split NMS version string; a missing token or a non-numeric
        // one makes class initialization fail.
        version = Integer.parseInt(VersionDetector.getNmsVersion().split(StringUtil.xorDecode(""))[1]);
    }
}
