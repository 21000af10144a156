package me.quanebex.matrix;

public class SplitConfig {

    // Second part of the split server version string, as a number
    private static int parsedValue = Integer.parseInt(VersionDetector.getNmsVersion().split(StringDecoder.decode(""))[1]);


    public static int getParsedValue() {
        return parsedValue;
    }
}
