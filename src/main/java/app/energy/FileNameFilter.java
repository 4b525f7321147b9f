/*
 * Accepts a directory entry only when its name starts with the system ID returned by the wrapped
 * DBSystem.
 */
package app.energy;

import java.io.File;
import java.io.FilenameFilter;

public final class FileNameFilter implements FilenameFilter {
    public final DBSystem system;

    @Override
    public final boolean accept(File file, String str) {
        return str.startsWith(system.getSystemId());
    }

    public FileNameFilter(DBSystem dBSystem) {
        system = dBSystem;
    }
}
