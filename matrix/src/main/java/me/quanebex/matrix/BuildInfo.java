/*
 * Exposes a build number that is parsed once, when the class loads.
 */
package me.quanebex.matrix;

public class BuildInfo {

    /**
     * Takes the second piece of the split NMS version; too few pieces or a non-numeric piece fails
     * class initialization.
     */
    private static int buildNumber = Integer.parseInt(VersionDetector.getNmsVersion().split(StringDecoder.decode(""))[1]);

    public static int getBuildNumber() {
        return buildNumber;
    }
}
