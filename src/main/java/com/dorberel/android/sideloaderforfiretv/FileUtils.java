/*
 * Formats byte counts as short human-readable sizes in 1024 steps and answers simple existence,
 * readability and size questions about a file path.
 */
package com.dorberel.android.sideloaderforfiretv;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    public static String formatByteCount(long bytes) {
        String ret;

        // Zero and negative counts both print "0" with no unit.
        if (bytes <= 0) {
            ret = "0";
        } else {
            String[] units = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
            // Counts whole powers of 1024: 1536 bytes gives log ratio about 1.06, so 1 group, 1.5
            // and "1.5 KB"; 1023 gives "1,023 B". Long.MAX_VALUE reaches EB, the last unit.
            int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
            ret = new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }

        return ret;
    }

    public static boolean isReadableFile(final String sourceFilePath) {
        File sourceFile = new File(sourceFilePath);
        return sourceFile.exists() && sourceFile.isFile() && sourceFile.canRead();
    }

    public static long getFileSizeBytes(final String sourceFilePath) {
        File sourceFile = new File(sourceFilePath);
        // A missing path or a directory yields 0, so formatFileSize prints "0" for either.
        return sourceFile.exists() && sourceFile.isFile() ? sourceFile.length() : 0;
    }

    public static String formatFileSize(final String filePath) {
        long bytes = getFileSizeBytes(filePath);
        String ret;

        if (bytes <= 0) {
            ret = "0";
        } else {
            String[] units = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
            int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
            ret = new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }

        return ret;
    }

}
