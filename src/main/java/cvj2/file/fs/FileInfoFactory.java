/*
 * Chooses the FileInfo subclass for a path: a ZIP or PDF file becomes an archive root, a path that
 * the archive managers resolve becomes an archive entry, and anything else becomes a plain
 * filesystem entry. The two static flags turn each archive kind on or off at runtime.
 */
package cvj2.file.fs;

import java.io.File;

public class FileInfoFactory {
	public static volatile boolean enableZipFolder = true;
	public static volatile boolean enablePdfFolder = true;
	
	private FileInfoFactory() { }
	
	public static FileInfo create(File f) { 
		assert f != null;
		
		// The path is made absolute first because the FileInfo constructor asserts an absolute
		// path.
		f = new File(f.getAbsolutePath());

		FileInfo fi;
		if (enableZipFolder) {
			// A directory whose name looks like a ZIP fails isFile and falls through to the entry
			// and plain checks.
			if (FileInfoZipManager.isZipFilename(f) && f.isFile()) {
				return new FileInfoZipRoot(f);
			} else {
				// A null result means the ZIP layer does not handle this path, and the checks move
				// on.
				fi = FileInfoZip.newInstance(f);
				if (fi != null) { return fi; }
			}
		}
		if (enablePdfFolder) {
			if (FileInfoPDFManager.isPDFFilename(f) && f.isFile()) {
				return new FileInfoPDFRoot(f);
			} else {
				fi = FileInfoPDF.newInstance(f);
				if (fi != null) { return fi; }
			}
		}
		return new FileInfoFs(f);
	}
	
	/** 存在するファイルまたはディレクトリから子の FileInfo を生成する */
	static FileInfoFs createChild(File existFileOrDir) {
		if (enableZipFolder) {
			if (FileInfoZipManager.isZipFilename(existFileOrDir)) {
				return new FileInfoZipRoot(existFileOrDir);
			}
		}
		if (enablePdfFolder) {
			if (FileInfoPDFManager.isPDFFilename(existFileOrDir)) {
				return new FileInfoPDFRoot(existFileOrDir);
			}
		}
		return new FileInfoFs(existFileOrDir);
	}
	
	/**
	 * Only ZIP names count as archives here, even when PDF folders are enabled.
	 */
	static boolean isArchiveFilename(File f) {
		if (FileInfoZipManager.isZipFilename(f)) { return true; }
		return false;
	}
}
