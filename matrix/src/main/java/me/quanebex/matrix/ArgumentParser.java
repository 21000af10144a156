package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArgumentParser {
    /**
     * Given an array of arguments, returns a set of key to value entries where the
     * key's are the option name
     *
     * @param args the arguments to parse
     * @return all the found arguments
     */
    public static Set<ArgumentEntry> parseArgs(String[] args) {
        Set<ArgumentEntry> entries = new HashSet<ArgumentEntry>();

        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("-")) {
                continue;
            }
            if (args[i].length() <= 1) {
                continue;
            }
            String key = args[i].substring(1);
            List<String> valueBuilder = new ArrayList<String>();
            // Collect values until the next option
            for (int x = i+1; x < args.length; x++) {
                if (args[x].startsWith("-")) {break;}
                valueBuilder.add(args[x]);
            }
            entries.add(new ArgumentEntry(key, String.join(" ", valueBuilder)));
        }

        return entries;
    }
}
