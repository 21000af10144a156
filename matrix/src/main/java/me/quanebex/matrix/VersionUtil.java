/*
 * Parses, once at class load, an int from the second part of the split NMS version.
 */
package me.quanebex.matrix;

import lombok.Getter;

//工具类
public class VersionUtil {

    @Getter
    private static int version;

    static {
        version = Integer.parseInt(VersionDetector.getNmsVersion().split(StringDecoder.decode(""))[1]);
    }

}
