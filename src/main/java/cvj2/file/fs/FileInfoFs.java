/*
 * FileInfo backed directly by the local filesystem, providing parent lookup, directory listing,
 * lazily read attributes and input streams for its file.
 */
package cvj2.file.fs;

import cvj2.img.ImageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

public class FileInfoFs extends FileInfo {

	FileInfoFs(File f) {
		super(f);
	}
	
	/**
	 * A path with no parent, or whose parent path cannot be normalized, maps to the shared ROOT.
	 */
	public FileInfo getParent() {
		if (file.getParentFile() == null) {
			return ROOT;
		} else {
			// 正規化できない親パスは ROOT として扱う
			if (FilenameUtils.normalize(file.getParentFile().getPath()) == null) { return ROOT; }
			return new FileInfoFs(file.getParentFile());
		}
	}
	
	/**
	 * listFiles returns null for a non-directory or on an I/O error; both become an empty list.
	 */
	public FileInfoList getList() {
		File[] list = file.listFiles();
		if (list == null) { list = new File[0]; } // 一覧を取得できない場合は空とする
		return new FileInfoFsList(this.getFile(), list);
	}

	/**
	 * Attributes are read once and then cached; a directory's length is stored as 0 without
	 * querying it.
	 */
	protected void initAttribute() {
		if (isAttributeInitialized) { return; }
		
		exists = file.exists();           // *FILE IO SYNC*
		isDirectory = file.isDirectory(); // *FILE IO SYNC*
		length = isDirectory ? 0 : file.length(); // *FILE IO SYNC* // ディレクトリの長さは取得しない
		lastModified = file.lastModified(); // *FILE IO SYNC*
		
		isAttributeInitialized = true;
	}

	public FileInfo getArchiveRoot() {
		throw new RuntimeException(toString());
	}

	public InputStream openStream() throws IOException {
		BufferedInputStream stream;
		// Only the opening of the file is serialized on the shared lock; reads on the returned
		// stream are not.
		synchronized (FILE_IO_SYNC_OBJ) { // ファイルのオープンを直列化する
			stream = new BufferedInputStream(new FileInputStream(file));
		}
		return stream;
	}

	public boolean isImageFile() {
		return ImageUtil.isImgFileName(getName());
	}
}
