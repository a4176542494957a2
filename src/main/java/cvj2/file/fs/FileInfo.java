package cvj2.file.fs;

import cvj2.file.util.FileUtil;
import cvj2.util.SizeCountable;
import cvj2.util.Util;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

/**
 * File entry whose attributes are read lazily. Equality uses the File path, but compareTo uses
 * only names through cmp. So two entries in different directories can compare as 0 while not being
 * equal.
 */
public abstract class FileInfo implements Comparable<FileInfo>, SizeCountable {
	/** FileSystemはJavaの環境なのでThread Safeか不明 */
	public static final String FILE_IO_SYNC_OBJ = new String("FILE_IO_SYNC");

	/** ROOT for getParent() ("file.getParent() is null" equivalent). */
	public static final FileInfo ROOT = FileInfoRoot.getInstance();
	
	/** FileInfo の比較に使う Comparator */
	public static Comparator<FileInfo> cmp = new FileInfoComparator(FileInfoComparator.Type.UNICODE);
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	protected final File file;
	
	protected String name;
	/**
	 * The four attribute fields below are valid only after initAttribute has run.
	 */
	protected boolean isAttributeInitialized  = false;
	protected boolean exists;         // file.exists()         Whether this abstract pathname exists. 
	protected boolean isDirectory;    // file.isDirectory()    true if this abstract pathname exists and is a directory 
	protected long length;            // file.length()         Length of file. 
	protected long lastModified;      // file.lastModified()   Last modification time. 
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** 
	 * @param file 非NULL、絶対パス。
	 *             ただし FileInfoRoot は例外とする。
	 */
	protected FileInfo(File file) {
		// Both checks run only when assertions are enabled.
		assert (file != null);
		assert (this.getClass() == FileInfoRoot.class || file.isAbsolute());
		this.file = file;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** オブジェクトの合計バイト数を算出する */
	public long getObjectBytes() {
		return Util.getObjectBytes(this.file.getPath()) + 4 + 28;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String toString() {
		return this.file.getPath();
	}

	public String getAbsolutePath() {
		return this.file.getPath();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Compares two abstract pathnames using cmp.
	 */
	public int compareTo(FileInfo o) {
		return cmp.compare(this, o);
	}
    
	/** @return whether target abstract pathname is equal to this or not. */
	public boolean equals(Object o) {
		if (this == o) { return true; }
		if (o == null || !(o instanceof FileInfo)) { return false; }
		FileInfo other = (FileInfo)o;
		// Consistent with hashCode, which also uses the File.
		return file.equals(other.file);
	}

	public int hashCode() {
		return this.file.hashCode();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public File getFile() { return file; }
	
	/** @return file name of this object.（java.io.File.getName() equivalent）  */
	public String getName() {
		if (name != null) { return name; }
	
		// file.getName() equivalent; a root path has an empty name, so use the absolute path
		String name = file.getName();
		if (name.length() <= 0) {
			name = file.getAbsolutePath();
		}
		// Interned so that repeated names share one string.
		this.name = name.intern();
		return name;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 以下、java.io.File の属性を必要になるまで取得しないメソッド 
	
	/** @return 属性が初期化済みか。 */ 
	public boolean isAttributeInitialized() {
		return this.isAttributeInitialized;
	}
	
	/** @return the abstract pathname denotes a directory, */
	public boolean isDirectory() {
		// Attributes are read once; later changes on disk are not seen by this object.
		initAttribute();
		return this.isDirectory;
	}
	/** @return the time the file was last modified. */
	public long lastModified() {
		initAttribute();
		return this.lastModified;
	}

	/** @return the length of the file denoted by this abstract pathname. */
	public long length() {
		initAttribute();
		return this.length;
	}

	/** @return the abstract pathname exists. */
	public boolean exists() {
		initAttribute();
		return this.exists;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** @return 書庫の中身であるか */
	public boolean isArchiveChild() { return false; }
	
	/** @return 書庫のルートであるか */
	public boolean isArchiveRoot() { return false; }

	/** 
	 * @return a abstract pathname of this directory's parent abstract pathname. 
	 */
	public abstract FileInfo getParent();
	
	/** @return a abstract pathnames of this directory's files. child list. */
	public abstract FileInfoList getList();
	
	/** @return image indicated by this file, or null if this file cannot be read as an image. 
	 * 基底クラスでは常に null を返す */
	public BufferedImage getImage(Dimension targetSize) throws IOException { return null; }

	/** @return image indicated by this file, or null if this file cannot be read as an image. 
	 * 基底クラスでは常に null を返す */
	public BufferedImage getImage(int dpi) throws IOException { return null; }

	/** @return 画像のサイズ。基底クラスでは常に null を返す */
	public Dimension getImageSize(int dpi) throws IOException { return null; }
	
	/** @return the parent root of this archive */
	public abstract FileInfo getArchiveRoot();

	protected abstract void initAttribute();

	/**
	 * 画像ファイルではない場合などストリームが開かれない場合もある。
	 * @return 画像のデータストリーム。基底クラスでは常に null
	 **/
	public InputStream openStream() throws IOException { return null; }

	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/** 画像ファイルの種類か確認 */
	public abstract boolean isImageFile();

	/**
	 * サムネイル生成する項目か確認する。
	 * ディレクトリか画像ファイルであれば対象とする。
	 * */
	public boolean mayGetThumbnail() {
		// Directories always qualify, whatever their name.
		if (!isDirectory() && !isImageFile()) {
			return false;
		}
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	/** @return parent が this の祖先であるか */
	public boolean isAncestor(FileInfo parent) {
		return FileUtil.isAncestor(parent.file, this.file);
	}
}
