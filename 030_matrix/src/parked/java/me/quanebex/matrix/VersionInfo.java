/*
 * Caches the server's minor version, parsed once at class load from the second split field.
 */
package me.quanebex.matrix;

public class VersionInfo {
    private static int minorVersion = Integer.parseInt(ServerVersion.getVersionString().split(XorStrings.xorString(""))[1]);

    public static int getMinorVersion() {
        return minorVersion;
    }
}
