/*
 * Turns an argument array into a set of key/value entries. Each argument that starts with the
 * decoded prefix becomes a key, minus its first character. The arguments after it, up to the next
 * prefixed one, are joined into its value.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArgParser {
    // 将参数解析为entrys
    public static Set<ArgEntry> parseEntries(final String[] args) {
        final Set<ArgEntry> entries = new HashSet<>();
        // Value arguments are visited again by this loop, but they are skipped because they lack
        // the prefix.
        for (int i = 0; i < args.length; i++) {
            final boolean isParam = args[i].startsWith(Strings.decode(""));
            if (!isParam) {
                continue;
            }
            // A lone prefix leaves no key, so it is dropped, and the values after it end up in no
            // entry.
            if (args[i].length() <= 1) {
                continue;
            }
            final String key = args[i].substring(1);
            final List<String> values = new ArrayList<>();
            int ii = i + 1;
            // collect following arguments until the next parameter
            while (ii < args.length) {
                final boolean isParamValue = args[ii].startsWith(Strings.decode(""));
                if (isParamValue) {
                    break;
                }
                values.add(args[ii]);
                ++ii;
            }
            entries.add(new ArgEntry(key, String.join(Strings.decode(""), values)));
        }
        return entries;
    }
}
