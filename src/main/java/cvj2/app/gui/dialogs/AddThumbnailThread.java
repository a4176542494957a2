/*
 * Walks a directory tree depth-first from startDir. It counts directories, image files and other
 * files. It asks BackgroundImageLoader to build thumbnails, at the main-window size, for those not
 * yet in ThumbnailCache. Submission is held back while the loader's waiting count is at the
 * configured thread count. Counters and the two current paths are volatile so the dialog's UI
 * timer can read them. cancel sets a flag and interrupts the thread; each level of the recursion
 * then returns false and the walk unwinds at once. A directory whose canonical path leads back to
 * itself or an ancestor is not entered again. When run ends, the dialog is closed on the UI
 * thread.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.Config;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.file.thumbnail.ThumbnailCache;
import cvj2.file.fs.FileInfo;
import cvj2.util.Log;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * サムネイルの一括登録処理専用のスレッドクラス
 */
public class AddThumbnailThread extends Thread {
	private AddThumbnailDialog2 dlg;
	private FileInfo startDir;
	private boolean checkDir;
	private boolean checkFile;
	private int maxDepth;

	/**
	 * パスで一致確認する正準化ファイルマップ
	 * キーは正準化ファイル
	 * 値は対応するFileInfo
	 */
	private HashMap<File, FileInfo> finishedCanonicalFileMap = new HashMap<File, FileInfo>();

	/**
	 * サムネイル登録のために検索したディレクトリ数
	 */
	volatile int dirCount = 0;

	/**
	 * サムネイル登録のために検索した画像ファイル数
	 */
	volatile int imageFileCount = 0;

	/**
	 * サムネイル登録のために検索した画像以外のファイル数
	 */
	volatile int fileCount = 0;

	/**
	 * 既に登録されていたディレクトリサムネイル数
	 */
	volatile int oldDirThumbnailCount = 0;

	/**
	 * 既に登録されていた画像ファイルサムネイル数
	 */
	volatile int oldImageThumbnailFileCount = 0;

	/**
	 * 今回登録を行ったディレクトリサムネイル数
	 */
	volatile int addDirThumbnailCount = 0;

	/**
	 * 今回登録を行った画像ファイルサムネイル数
	 */
	volatile int addImageThumbnailFileCount = 0;

	/**
	 * 現在検索処理中のディレクトリ/画像ファイルのフルパス
	 */
	volatile String currentFind = "";

	/**
	 * 現在登録処理中のディレクトリ/画像ファイルのフルパス
	 */
	volatile String currentLoad = "";

	/**
	 * スレッド停止フラグ
	 */
	private volatile boolean cancel = false;

	/**
	 *
	 * @param startDir 登録開始ディレクトリ
	 * @param checkDir ディレクトリが対象の場合true
	 * @param checkFile ファイルが対象の場合true
	 * @param depth 深さ
	 */
	public AddThumbnailThread(AddThumbnailDialog2 dlg, FileInfo startDir, boolean checkDir, boolean checkFile, int depth) {
		Log.start(startDir, checkDir, checkFile);
		this.dlg = dlg;
		this.startDir = startDir;
		this.checkDir = checkDir;
		this.checkFile = checkFile;
		this.maxDepth = depth;

		// The daemon flag keeps an unfinished walk from holding the JVM open.
		setDaemon(true);
		setName("AddThumbnail");
	}

	/**
	 * スレッドキャンセルの指示
	 * キャンセル完了までの待ち合わせはjoinで行う
	 */
	public void cancel() {
		cancel = true;
		// The interrupt wakes the 100 ms sleep in load, which then returns false.
		interrupt();
	}

	/**
	 * スレッド終了処理
	 * ダイアログが残っていれば閉じる。
	 */
	private void finish() {
		// Without a shell or display there is no dialog to close.
		if ( (dlg.getShell() == null) || (dlg.getShell().getDisplay() == null) ) {
			return;
		}

		dlg.getShell().getDisplay().asyncExec(
			new Runnable() { public void run() {
				// The check is repeated on the UI thread, because the user may have closed the
				// dialog between posting and running this.
				if ( (dlg.getShell() == null) || dlg.getShell().isDisposed() ) {
					return;
				}
				// Closing disposes the dialog, whose dispose listener joins this thread; join
				// returns once run has exited.
				dlg.close();
			}}
		);
	}

	/**
	 * サムネイル登録処理
	 */
	@Override
	public void run() {
		Log.start();
		try {
			// Internal depth is maxDepth plus 1, and an item is skipped below 0. With maxDepth 0,
			// the start directory gets 1, its entries get 0 and are processed, and their entries
			// get -1 and are skipped. A value of -1 becomes Integer.MAX_VALUE, which means no
			// limit.
			exec(this.startDir, ( (maxDepth >= 0) ? maxDepth + 1 : Integer.MAX_VALUE ));
		} catch (IOException e) {
			// An IOException, for example from getCanonicalFile, ends the thread. The finally
			// block still closes the dialog.
			throw new RuntimeException(e);
		} finally {
			finish();
		}
	}

	/**
	 * ディレクトリ/ファイルのサムネイル登録
	 * 再帰的に自分を呼び出す。
	 * エラーの場合やキャンセルされた場合にfalseを返し、
	 * 呼び出し元も即時falseを返す。
	 * @param f
	 * @param depth
	 * @return
	 * @throws IOException
	 */
	private boolean exec(FileInfo f, int depth) throws IOException {
		if ( cancel ) {
			return false;
		}

		// Past the depth limit the item is skipped, but true lets its siblings continue.
		if ( depth < 0 ) {
			return true;
		}

		this.currentFind = f.getAbsolutePath();

		// ディレクトリの場合
		if ( f.isDirectory() ) {
			if ( !execDir(f, depth) ) {
				return false;
			}
		}
		// ファイルの場合
		else {
			if ( !execFile(f) ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * ディレクトリのサムネイル登録
	 * @param dir
	 * @param depth
	 * @return
	 * @throws IOException
	 */
	private boolean execDir(FileInfo dir, int depth) throws IOException {
		// Every visited directory is counted, whether or not a thumbnail is queued for it.
		dirCount++;

		// ディレクトリのサムネイル登録
		if ( !load(dir) ) {
			return false;
		}

		// 自己参照チェック
		// 自己参照の場合はこれ以降の探査を打ち切る。
		if ( !checkSelfSymLink(dir) ) {
			return true;
		}

		// 配下エントリのサムネイル登録
		for ( FileInfo f : dir.getList() ) {
			if ( !exec(f, depth - 1) ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 自己参照チェック
	 * 自己参照の場合にfalseを返す。
	 * @param dir
	 * @return
	 * @throws IOException
	 */
	private boolean checkSelfSymLink(FileInfo dir) throws IOException {
		// For ROOT this returns false, so the entries of ROOT are never walked.
		if ( dir == FileInfo.ROOT ) {
			return false;
		}

		// キャノニカルパスで登録済みのものと確認
		File cf = dir.getFile().getCanonicalFile();
		FileInfo checkParent = finishedCanonicalFileMap.get(cf);

		// マップに登録
		if ( checkParent == null ) {
			finishedCanonicalFileMap.put(cf, dir);
			return true;
		}

		// 自己に一致するファイルが見つかった場合
		for ( FileInfo f = dir; f != FileInfo.ROOT; f = f.getParent() ) {
			if ( f.equals(checkParent) ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * ファイルのサムネイル登録
	 * 画像ファイル以外の場合はサムネイル登録は行わないが
	 * 検索件数のカウントを行う。　
	 * エラーの場合やキャンセルされた場合にfalseを返し、
	 * 呼び出し元も即時falseを返す。
	 * @param f
	 * @return
	 */
	private boolean execFile(FileInfo f) {
		// 画像ファイル以外の場合は、件数カウントのみ行う。
		if ( !f.isImageFile() ) {
			// Non-image files are only counted and never loaded.
			fileCount++;
		}
		// 画像ファイルの場合は登録を行う。
		else {
			imageFileCount++;
			if ( !load(f) ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * ディレクトリ/ファイルのサムネイル登録処理
	 * 実際のサムネイルはバックグランドスレッドで処理される。
	 * 登録エラーの場合やキャンセルされた場合、falseを返す。
	 * @param fileOrDir
	 * @return
	 */
	private boolean load(final FileInfo fileOrDir) {
		// The size is read from Config on each call, so it matches the key that the existence
		// checks use.
		final Dimension thumbnailSize = new Dimension(Config.get().getMainWindowThumbnailSizeX(), Config.get().getMainWindowThumbnailSizeY());

		// 既に登録済みの場合は登録を行わない。
		if ( ThumbnailCache.instance().exists(fileOrDir, thumbnailSize) ) {
			if ( fileOrDir.isDirectory() ) {
				oldDirThumbnailCount++;
			}
			else {
				oldImageThumbnailFileCount++;
			}
			return true;
		}

		// 対象外の設定のサムネイルはなにもしない。
		if ( fileOrDir.isDirectory() ) {
			if ( !checkDir ) {
				return true;
			}
		}
		else {
			if ( !checkFile ) {
				return true;
			}
		}

		// currentLoad changes only for items that are actually submitted.
		currentLoad = fileOrDir.getAbsolutePath();

		while (true) {
			if ( cancel ) {
				return false;
			}

			// Throttle: an item is submitted only while the loader's waiting count is below the
			// configured background thread count. For example, with 4 threads and 4 waiting, the
			// loop sleeps 100 ms and checks again.
			int waitCount = BackgroundImageLoader.instance().getWaitNum();
			if ( waitCount < Config.get().getImageLoadBackgroundThreadNum() ) {
				BackgroundImageLoader.instance().getThumbnail(
					fileOrDir
					, new BackgroundImageLoader.Notify() {
						@Override
						public void stateChanged(FileInfo f) {
							// キャンセル時を判定
							if ( !ThumbnailCache.instance().exists(fileOrDir, thumbnailSize) ) {
								return;
							}

							if ( fileOrDir.isDirectory() ) {
								addDirThumbnailCount++;
							}
							else {
								addImageThumbnailFileCount++;
							}
						}
					}
					, true		// サムネイル登録
				);
				break;
			}

			// 待ち処理に空きが出るまで0.1秒ずつ待つ
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// The interrupt from cancel ends the wait, and false unwinds the whole walk.
				return false;
			}
		}

		return true;
	}
}
