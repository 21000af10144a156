package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OptionParser {
    /**
     * Parses "-name value..." pairs from the arguments. Every argument after an option
     * up to the next one starting with "-" is joined with spaces into its value.
     */
    public static Set<ArgumentEntry> parseOptions(String[] args){
        String marker = MatrixUtils.getMarker();
        Set<ArgumentEntry> options = new HashSet<>();
        boolean start;
        boolean nextIsArg;
        for(int i = 0; i < args.length; i++) {
            start = args[i].startsWith("-");
            // A lone "-" is not taken as an option name.
            if(marker == null && start && args[i].length() > 1) {
                String name = args[i].substring(1);
                List<String> option = new ArrayList<>();
                for(int j = i + 1; j < args.length; j++) {
                    nextIsArg = args[j].startsWith("-");
                    if(nextIsArg) {
                        break;
                    }
                    option.add(args[j]);
                }
                options.add(new ArgumentEntry(name, String.join(" ", option)));
            }
            // Any non-null marker stops the scan after the first argument, so the set comes back
            // empty.
            if(marker != null) {
                break;
            }
        }
        return options;
    }
}
