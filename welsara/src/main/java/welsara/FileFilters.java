package welsara;

import java.io.File;
import java.io.FilenameFilter;

final class FileFilters implements FilenameFilter {
    static final FileFilters INSTANCE = new FileFilters();

    private FileFilters() {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".jar");
    }
}
