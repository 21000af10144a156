package com.koloboke.collect.impl.hash;

import matrix.NameMapper;

/**
 * The member-name mapping of the build, as the plug-in's classes call it under this library's name.
 */
public final class a {
    private a() {
    }

    /**
     * The name the field has in the running server's class; the same mapping as NameMapper's.
     */
    public static String c(Class owner, String fieldName) {
        return NameMapper.mapFieldName(owner, fieldName);
    }
}
