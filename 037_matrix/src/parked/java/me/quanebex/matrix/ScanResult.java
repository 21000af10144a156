/*
 * Holds a scan outcome (validity flag, names, count) set once by the constructor; getNames returns
 * the same list reference it was given.
 */
package me.quanebex.matrix;

import java.util.List;

public class ScanResult {

    private boolean valid;
    private List<String> names;
    private int count;

    public boolean isValid() {
        return valid;
    }

    public List<String> getNames() {
        return names;
    }

    public int getCount() {
        return count;
    }

    public ScanResult(boolean valid, List<String> names, int count) {
        this.valid = valid;
        this.names = names;
        this.count = count;
    }
}
