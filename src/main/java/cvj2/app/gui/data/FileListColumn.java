/*
 * Defines the file list columns. Each column supplies its own comparison of two FileInfo values, a
 * Japanese header label and a width read from Config.
 */
package cvj2.app.gui.data;

import cvj2.app.Config;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoComparator;
import cvj2.file.util.FileUtil;

public enum FileListColumn {
	NAME, DATE, SIZE, EXT;
	
	public boolean isFilenameAttribute() {
		return (this == NAME || this == EXT);
	}

	public int compare(FileInfo f1, FileInfo f2) {
		switch (this) {
		case NAME:
			return f1.compareTo(f2);
		case DATE:
			// Orders by modification time, oldest first.
			return (Long.valueOf(f1.lastModified())).compareTo(
					(f2.lastModified()));
		case SIZE:
	        long l1 = f1.length();
	        long l2 = f2.length();
	        // Plain directories get -1, so with an ascending sort they come before every file,
	        // whose length is 0 or more. Archive roots keep their real length.
	        if (f1.isDirectory() && f1.isArchiveRoot() == false) {
	        	l1 = -1;
	        }
	        if (f2.isDirectory() && f2.isArchiveRoot() == false) {
	        	l2 = -1;
	        }
			return Long.valueOf(l1).compareTo(l2);
		case EXT:
			// Element 1 of splitBasenameExt is the extension.
			String ext1 = FileUtil.splitBasenameExt(f1.getName())[1];
			String ext2 = FileUtil.splitBasenameExt(f2.getName())[1];
			if (Config.get().isMainWindowSortFileExtIgnoreCase()) {
				ext1 = ext1.toLowerCase();
				ext2 = ext2.toLowerCase();
			}
			return FileInfoComparator.customCmp.compare(ext1, ext2); // ファイル名カスタムソートしないとおかしくなる
		}
		// Unreachable for the four constants, but the method needs a return or a throw after the
		// switch.
		throw new RuntimeException("??? " + this);
	}

	public String getName() {
		switch (this) {
		case NAME: return "ファイル名";
		case DATE: return "更新日時";
		case SIZE: return "サイズ";
		case EXT: return "拡張子";
		}
		throw new RuntimeException("??? " + this);
	}

	public int getWidth() {
		Config conf = Config.get();
		switch (this) {
		case NAME: return conf.getMainWindowListWidthName();
		case DATE: return conf.getMainWindowListWidthDate();
		case SIZE: return conf.getMainWindowListWidthSize();
		case EXT: return conf.getMainWindowListWidthExt();
		}
		throw new RuntimeException("??? " + this);
	}

}
