/*
 * Caches lookup results by name in a concurrent map and creates a PermissionNodeImpl for a name
 * not yet stored. The constructor calls PermissionNodeImpl.initialize() before any lookup.
 */
package me.quanebex.matrix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ResultLookupCache implements ResultLookup {

    public ConcurrentMap<String, LookupResult> results = new ConcurrentHashMap<>();

    public LookupResult lookup(String name) {
        int[] flags = ExecutionFlags.get();
        LookupResult existing = this.results.get(name);
        if(flags != null) {
            return existing;
        }
        if(existing != null) {
            return existing;
        }
        PermissionNodeImpl created = new PermissionNodeImpl(name);
        // putIfAbsent settles a race. If another thread stored a result for this name first, that
        // result is returned and the new one is dropped.
        LookupResult previous = this.results.putIfAbsent(name, created);
        return previous == null?created:previous;
    }

    public ResultLookupCache() {
        PermissionNodeImpl.initialize();
    }

    public void clear(){
        this.results.clear();
    }

}
