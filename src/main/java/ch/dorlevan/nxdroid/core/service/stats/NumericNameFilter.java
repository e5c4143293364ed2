/*
 * Accepts a directory entry only when its whole name is digits, so listing /proc with it yields
 * just the process-id folders.
 */
package ch.dorlevan.nxdroid.core.service.stats;

import java.io.File;
import java.io.FilenameFilter;

final class NumericNameFilter implements FilenameFilter {
    final String pattern;
    final ProcessScanTask reader;

    NumericNameFilter(final ProcessScanTask reader) {
        super();
        this.reader = reader;
        pattern = "\\d+";
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.matches("\\d+");
    }
}
