/*
 * Parses the server's minor version once at class load and holds a replaceable version-name array,
 * which starts as three nulls.
 */
package me.quanebex.matrix;

public class ServerVersion {

    private static final int minorVersion;
    private static String[] versionNames;

    static {
        final String pck = VersionDetector.getNmsVersion();
        versionNames = new String[3];
        // Takes the second underscore-separated segment, so "v1_8_R3" yields 8.
        minorVersion = Integer.parseInt(pck.split("_")[1]);
    }

    public static int getMinorVersion() {
        return minorVersion;
    }

    public static void setVersionNames(final String[] versionNames) {
        ServerVersion.versionNames = versionNames;
    }

    public static String[] getVersionNames() {
        return versionNames;
    }
}
