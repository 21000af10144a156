package com.koloboke.collect.impl.hash;

/**
 * The string helper of the build that the plug-in's classes call under this library's name. The
 * payloads are empty here, so it gives the placeholder of the id it is called with.
 */
public final class ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI {
    private ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI() {
    }

    public static String ____(String encoded, int id) {
        return "$" + id;
    }
}
