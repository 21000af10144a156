package me.quanebex.matrix;

public class BuildInfo {

    private static int buildNumber = Integer.parseInt(VersionProvider.versionString().split(DelimiterHolder.resolve(""))[1]);

    public static int getBuildNumber() {
        return buildNumber;
    }
}
