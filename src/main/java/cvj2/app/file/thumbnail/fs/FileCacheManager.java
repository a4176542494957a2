/*
 * Keeps a bounded table of thumbnail cache entries, keyed by absolute path and target size, and
 * saves it to list.txt in the cache directory. When the table drops an entry, RemoveNotify deletes
 * that entry's cache file. initialize must run first: it loads the table and starts a background
 * initializer with every loaded entry, and shutdown writes the table back. put stores the image
 * through FileCacheLoader and then records the entry. find loads an entry and rejects it unless
 * the size, timestamp and length all still match.
 */
package cvj2.app.file.thumbnail.fs;

import cvj2.app.Config;
import cvj2.app.ParseArg;
import cvj2.app.file.thumbnail.ThumbnailCache;
import cvj2.file.fs.FileInfo;
import cvj2.util.CacheMap;
import cvj2.util.Log;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.ImageData;

/**
 * サムネイルのファイルキャッシュ管理
 */
public class FileCacheManager {
	/** キャッシュファイル用ディレクトリ */
	static final File CACHE_DIR = new File(ParseArg.configDir, "cache_file");
	/** キャッシュ情報テーブルファイル */
	static final File INFOTBL_FILE = new File(CACHE_DIR, "list.txt");

	/** 自身のインスタンス */
	private static FileCacheManager instance = new FileCacheManager();

	/** キャッシュ情報テーブル。削除時のコールバックでキャッシュファイルを消すために使う。
	 * 書き込み不可で初期化した場合はnull */
	private CacheMap<ThumbnailCache.Info, Object> infoTbl = new CacheMap<ThumbnailCache.Info, Object>(
			Config.get().getThumnailFileCacheCount(),
			new RemoveNotify(),
			false);
	/** キャッシュ情報テーブルに渡すダミーオブジェクト */
	private final Object DUMMY_CACHE_VAL = new String("_DUMMY_CACHE_VAL_");
	
	/**
	 * Set only by a writable initialize, after the table is read. While it is non-null,
	 * RemoveNotify swallows file-deletion errors. volatile makes the assignment visible to other
	 * threads that read it.
	 */
	volatile FileCacheBgInitializer bgInitializer;

	/**
	 * Private, so the eagerly created static instance is the only one.
	 */
	private FileCacheManager() {
	}

	public static FileCacheManager instance() {
		return instance;
	}
	
	/**
	 * キャッシュ情報をファイルから読み出し、削除時のコールバック用に使用する
	 * @param writable 書き込みができる場合はtrue
	 */
	public void initialize(boolean writable) throws IOException {
		Log.start();
		// Read-only mode leaves infoTbl null. put, find, exists, setCacheLimit and shutdown check for
		// null and then skip the table.
		if (writable == false) {
			infoTbl = null;
			return;
		}
		try {
			// The table must be filled before getAll, so the background initializer receives the
			// loaded entries.
			readInfoTbl();
			bgInitializer = new FileCacheBgInitializer(getAll());
			bgInitializer.start();
		} catch (IOException e) {
			Log.e(e);
			// Keeps the original message and adds guidance to delete CACHE_DIR.
			IOException ie = new IOException(e.getMessage()
					+ "\nサムネイルキャッシュの初期化中に深刻なエラーが発生しました。\n"
					+ "うまく動かない場合は、アプリケーションを終了させてから\n"
					+ CACHE_DIR + " ディレクトリを削除してみてください。");
			throw ie;
		}
	}
	
	public void shutdown() throws IOException {
		Log.start();
		try {
			if (infoTbl != null) {
				writeInfoTbl();
			}
		} catch (IOException e) {
			Log.e(e);
			IOException ie = new IOException(e.getMessage()
					+ "\nサムネイルキャッシュの書き込み中に深刻なエラーが発生しました。\n"
					+ "再起動してもうまく動かない場合は、アプリケーションを終了させてから\n"
					+ CACHE_DIR + " ディレクトリを削除してみてください。");
			throw ie;
		}
	}

	/** キャッシュ情報をファイルから読み出し、削除時のコールバック用に使用する */
	private void readInfoTbl() throws IOException {
		Log.start();
		// Clearing first makes a re-read replace the entries rather than merge with them.
		infoTbl.clear();
		if (INFOTBL_FILE.exists() == false) {
			return;
		}
		LineNumberReader in = new LineNumberReader(new FileReader(INFOTBL_FILE));
		try {
			for (;;) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				// The limit of 3 keeps commas inside the path: "64,48,C:\a,b.jpg" splits to "64",
				// "48", "C:\a,b.jpg".
				String spl[] = StringUtils.split(line, ",", 3);
				if (spl.length != 3) {
					throw new IOException("thumbnail infotbl format error: ["
							+ in.getLineNumber() + "]: " + line);
				}
				ThumbnailCache.Info info = new ThumbnailCache.Info();
				info.targetSize = new Dimension(Integer.parseInt(spl[0]), Integer.parseInt(spl[1]));
				info.absolutePath = spl[2];
				infoTbl.put(info, DUMMY_CACHE_VAL);
			}
		} finally {
			in.close();
		}
	}
	private void writeInfoTbl() throws IOException {
		Log.start();
		// ディレクトリ作成
		CACHE_DIR.mkdirs();
		// mkdirs' result is not checked, so this test covers both a directory that already existed
		// and one just created.
		if (CACHE_DIR.isDirectory() == false) {
			throw new IOException(CACHE_DIR + " ディレクトリを作成できません");
		}
		// データファイルはいったん一時ファイルに書き込んでから置き換える
		File tmpFile = File.createTempFile("_infotbl_", ".tmp", INFOTBL_FILE.getParentFile());
		PrintWriter out = new PrintWriter(new BufferedOutputStream(new FileOutputStream(tmpFile)));
		try {
			for (ThumbnailCache.Info info : getAll()) {
				// Writes the same width,height,path layout that readInfoTbl parses.
				out.println(info.targetSize.width + "," + info.targetSize.height + "," + info.absolutePath);
			}
		} finally {
			out.close();
		}
		// The old file is removed first because File.renameTo onto an existing file depends on the
		// platform.
		INFOTBL_FILE.delete();
		if (tmpFile.renameTo(INFOTBL_FILE) == false) {
			throw new IOException("rename failed: " + tmpFile + "=>" + INFOTBL_FILE);
		}
	}

	/**
	 * キャッシュの上限数を設定します。
	 * @param count キャッシュの上限数
	 */
	public void setCacheLimit(int count) {
		if (infoTbl == null) { 
			return; // 編集できない
		}
		infoTbl.setLimit(count);
	}

	public ThumbnailCache.Info[] getAll() {
		ArrayList<ThumbnailCache.Info> list = new ArrayList<ThumbnailCache.Info>();
		infoTbl.getAll(list, null);
		return list.toArray(new ThumbnailCache.Info[0]);
	}
	
	/** キャッシュ登録。ターゲットディレクトリに対して登録します */
	public void put(FileInfo fileOrDir, Dimension targetSize, ImageData image) throws IOException {
		// image must be non-null even in read-only mode, because its width is logged before the
		// null check.
		Log.ut_start(fileOrDir, image.width, image.height);
		if (infoTbl == null) {
			return;
		}
		ThumbnailCache.Cache cache = new ThumbnailCache.Cache();
		cache.absolutePath = fileOrDir.getAbsolutePath();
		cache.targetSize = targetSize;
		cache.img = image;
		cache.length = fileOrDir.length();
		cache.lastModified = fileOrDir.lastModified();
		
		// The file is saved first, so a save that throws never reaches the table.
		FileCacheLoader.save(fileOrDir, cache);
		putInfoTbl(cache);
	}

	/** キャッシュ検索。ターゲットディレクトリに対して
	 * @param targetSize 「検索対象」のイメージサイズ。これとキャッシュのイメージサイズが一致すればキャッシュのイメージを返す。
	 * @param fileOrDir 「このファイルまたはディレクトリ」のキャッシュデータ。
	 * @return キャッシュが見つからないか不一致の場合はnull */
	public ImageData find(FileInfo fileOrDir, Dimension targetSize) throws IOException {
		Log.ut_start(fileOrDir, targetSize);

		// キャッシュを探す
		ThumbnailCache.Cache cache = FileCacheLoader.load(
				fileOrDir, targetSize, infoTbl != null);
		if (cache == null) {
			return null;
		}

		// イメージサイズが望んでるものと違うならダメ
		if (cache.targetSize.equals(targetSize) == false) {
			return null;
		}
		// 基準ファイル/ディレクトリが更新されてたらダメ
		if (cache.lastModified != fileOrDir.lastModified()) {
			return null;
		}
		if (cache.length != fileOrDir.length()) {
			return null;
		}
		if (infoTbl != null) {
			// Putting the entry again tells the table it was used.
			putInfoTbl(cache); // キャッシュがあれば情報テーブルにもPUTしとく
		}
		return cache.img;
	}

	/** キャッシュがすでに存在するか調べる */
	public boolean exists(FileInfo fileOrDir, Dimension targetSize) {
		ThumbnailCache.Info info = new ThumbnailCache.Info();
		info.absolutePath = fileOrDir.getAbsolutePath();
		info.targetSize = targetSize;
		if (infoTbl == null) {
			return FileCacheLoader.isExist(info); // 書き込み不可ではキャッシュファイルを直接見る
		}
		return infoTbl.exists(info);
	}

	/** キャッシュ情報を登録します */
	private void putInfoTbl(ThumbnailCache.Cache cache) {
		// The key holds only the path and the size. Staleness is judged in find from the loaded
		// length and timestamp.
		ThumbnailCache.Info info = new ThumbnailCache.Info();
		info.absolutePath = cache.absolutePath;
		info.targetSize = cache.targetSize;
		infoTbl.put(info, DUMMY_CACHE_VAL);
	}

	public void remove(ThumbnailCache.Info info) throws IOException {
		Log.ut_start(info);
		Object dummy = infoTbl.remove(info);
		// Only DUMMY_CACHE_VAL is ever stored as a value.
		assert(dummy == null || dummy == DUMMY_CACHE_VAL);
	}
	
	/** キャッシュ情報が消される時のコールバック。キャッシュファイルも消す */
	private class RemoveNotify implements CacheMap.RemoveCallback<ThumbnailCache.Info, Object> {

		@Override
		public void removed(ThumbnailCache.Info key, Object val) {
			Log.d(key);
			assert (val == DUMMY_CACHE_VAL);
			try {
				FileCacheLoader.remove(
						new File(key.absolutePath), key.targetSize);
			} catch (IOException e) {
				// Once a writable initialize has run this is always non-null, so the error is
				// ignored. Before that, it is rethrown unchecked because the callback cannot throw
				// IOException.
				if (bgInitializer != null) {
					// バックグラウンド初期化がある場合はエラーにしない
					return;
				}
				throw new RuntimeException(e);
			}
		}
	}
}
