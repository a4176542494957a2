/*
 * Small helpers for splitting file names and walking parent paths.
 */
package cvj2.file.util;

import java.io.File;

public class FileUtil {
	private FileUtil() {
	}

	/**
	 * @return 2つの要素: basename, ext.  拡張子は.含み。拡張子無く.からはじまる場合は抽出しない
	 */
	public static String[] splitBasenameExt(File f) {
		return splitBasenameExt(f.getName());
	}

	public static String[] splitBasenameExt(String name) {
		int dotIndex = name.lastIndexOf('.');
		// "a.tar.gz" becomes ["a.tar", ".gz"], while ".bashrc" and "a." both come back whole with
		// "".
		if (dotIndex < 0 || dotIndex == 0 || dotIndex == name.length() - 1) {
			return new String[] { name, "" };
		}
		return new String[] { name.substring(0, dotIndex), name.substring(dotIndex, name.length()) };
	}

	public static String joinBasenameExt(String[] splitBasenameExt) {
		assert splitBasenameExt.length == 2 && splitBasenameExt[0] != null && splitBasenameExt[1] != null;
		return splitBasenameExt[0] + splitBasenameExt[1];
	}

	/**
	 * 引数自身が存在すれば引数のfileが、自身から親に登ってdirectoryが存在する場合に存在した場所のFileを返す
	 */
	public static File getExistParentInFs(File f) {
		// Returns null when no ancestor exists.
		while (f != null) {
			if (f.exists()) {
				return f;
			}
			f = f.getParentFile();
		}
		return f;
	}

	/**
	 * A file counts as its own ancestor. Paths are compared with File.equals and are not
	 * canonicalised.
	 */
	public static boolean isAncestor(File parent, File child) {
		while (true) {
			if (parent.equals(child)) {
				return true;
			}
			child = child.getParentFile();
			if (child == null) {
				return false;
			}
		}
	}

}
