package app.welvilia.util;

import java.io.File;

/**
 * File size helpers.
 */
public class FileHelper {

    /** Whole megabytes of the file, rounded down; 0 for a missing file. */
    public static int sizeInMb(File file) {
        return (int) (file.length() / (1024 * 1024));
    }
}
