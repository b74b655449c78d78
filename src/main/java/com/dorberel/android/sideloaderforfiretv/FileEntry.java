/*
 * One picker row. It is built either from a local File, which reads the filesystem for type and
 * size, or from a File that gives only the path plus a DirEntry that gives type, size and
 * permissions from a remote listing. Rows sort by name, ignoring case.
 */
package com.dorberel.android.sideloaderforfiretv;

import java.io.File;

public class FileEntry implements Comparable {
	public boolean directory;
	public boolean parentEntry;
	public String name;
	public String path;
	public long size;
	public String detail;
	public FileEntry() {}
	public FileEntry(File f) {
		path = f.getAbsolutePath();
		name = f.getName();
		directory = f.isDirectory();
		size = (directory == true) ? 0 : f.length();
	}
	public FileEntry(File f, DirEntry de, boolean isParent) {
		path = f.getAbsolutePath();
		name = f.getName();
		// A parent row is a directory whatever the DirEntry says.
		directory = isParent || (de != null && DirEntry.isDirectory(de));
		size = (directory == true) ? 0 : ((de != null) ? de.size : 0);
		parentEntry = isParent;
		detail = (de != null) ? de.permissions : null;
	}
	public FileEntry(File f, boolean isParent) {
		this(f);
		parentEntry = isParent;
	}
	public int compareByName(FileEntry another) {
        // A null name on either side throws NullPointerException.
        int cr = this.name.toLowerCase().compareTo(another.name.toLowerCase());
        return cr == 0 ? 0 : cr;
    }
	@Override
	public int compareTo(Object another) {
		return compareByName((FileEntry) another);
	}
}
