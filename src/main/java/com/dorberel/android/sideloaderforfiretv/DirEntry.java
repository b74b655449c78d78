/*
 * Holds one directory entry read from a device and builds an ls-style permission string from its
 * mode at construction. The static helpers classify an entry by the POSIX file-type bits of its
 * mode or by its name.
 */
package com.dorberel.android.sideloaderforfiretv;

public class DirEntry {
    public int mode;
    public int size;
    public int time;
    public String name;
    public String permissions;

    public DirEntry(int mode, int size, int time, String name) {
        this.mode = mode;
        this.size = size;
        this.time = time;
        this.name = name;
        this.permissions = formatMode(mode);
    }

    /**
     * The first character is d only for directories (type bits 0040000), and every other type,
     * including symlinks, shows -. Three rwx groups follow for the owner, group and other bits, so
     * mode 040755 gives drwxr-xr-x.
     */
    public static String formatMode(int mode) {
        String result =
                ((mode & 0170000) == 0040000 ? "d" : "-")
                        + ((mode & 0400) == 0400 ? "r" : "-")
                        + ((mode & 0200) == 0200 ? "w" : "-")
                        + ((mode & 0100) == 0100 ? "x" : "-")
                        + ((mode & 0040) == 0040 ? "r" : "-")
                        + ((mode & 0020) == 0020 ? "w" : "-")
                        + ((mode & 0010) == 0010 ? "x" : "-")
                        + ((mode & 0004) == 0004 ? "r" : "-")
                        + ((mode & 0002) == 0002 ? "w" : "-")
                        + ((mode & 0001) == 0001 ? "x" : "-");
        return result;
    }

    public static boolean isDirectory(DirEntry entry) {
        return ((entry.mode & 0170000) == 0040000);
    }

    public static boolean isRegularFile(DirEntry entry) {
        return ((entry.mode & 0170000) == 0100000);
    }

    public static boolean isSymlink(DirEntry entry) {
        return ((entry.mode & 0170000) == 0120000);
    }

    public static boolean isDotEntry(DirEntry entry) {
        return (entry.name.equals(".") || entry.name.equals(".."));
    }

    /**
     * True when every byte of the name in the platform default charset is zero. A name with no
     * bytes also counts as blank, because the loop never runs.
     */
    public static boolean isNameBlank(DirEntry entry) {
        int count = entry.name.getBytes().length;
        byte[] buffer = entry.name.getBytes();
        boolean allZero = true;
        for (int i = 0; i < count; i++) {
            if (buffer[i] != 0) {
                allZero = false;
                break;
            }
        }
        return allZero;
    }
}
