package me.quanebex.matrix;

public class BuildNumber {
    private static int buildNumber = Integer.parseInt(VersionInfo.getVersionString().split(StringDecoder.decode(""))[1]);

    public static int getBuildNumber() {
        return buildNumber;
    }
}
