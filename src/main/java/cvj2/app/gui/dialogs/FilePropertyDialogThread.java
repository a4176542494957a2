/*
 * Walks a directory tree on a daemon thread and sums file sizes, file and subdirectory counts, and
 * unreadable directories. It posts snapshots to FilePropertyDialog.updateSize through
 * Display.asyncExec about every 100 ms and once at the end. cancel makes the walk stop descending.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.eclipse.swt.widgets.Display;

public class FilePropertyDialogThread extends Thread {

	private FilePropertyDialog dlg;
	private File startDir;

	private long		size		= 0;
	private int			failCount	= 0;
	private int			fileCount	= 0;
	private int			dirCount	= 0;
	private StopWatch	sw			= new StopWatch();
	/**
	 * Written by the UI thread in cancel and read by the walk, hence volatile.
	 */
	private volatile boolean cancel = false;

	public FilePropertyDialogThread(FilePropertyDialog filePropertyDialog, File dir) {
		this.dlg = filePropertyDialog;
		this.startDir = dir;
		super.setDaemon(true);
		super.setName("FileProp");
	}

	public void cancel() {
		cancel = true;
	}
	
	@Override
	public void run() {
		// For a plain file or a missing path nothing is posted, so the dialog keeps its initial
		// size text.
		if (! startDir.exists() || ! startDir.isDirectory()) {
			return;
		}

		sw.start();
		boolean success = false;
		try {
			dispSize(false);
			
			count(startDir);
			
			success = true;
		} catch (IOException e) {
			Log.e(e);
			GlobalErrorHandler.instance().setErrorMessage("ディレクトリのサイズを計測中にエラーが発生しました。", e);
		}
		finally {
			if (! success) {
				// Any failure turns the total into -1, which updateSize shows as an unknown size.
				size = -1;
			}
			dispSize(true);
		}
	}

	/**
	 * Recurses depth-first. The start directory itself is not counted; each subdirectory is
	 * counted before the cancel and symbolic-link checks, so a symlinked directory adds to
	 * dirCount but is not entered.
	 */
	private void count(File dir) throws IOException {
		// 中断要求
		if (cancel) {
			return;
		}
		// シンボリックリンク
		if (FileUtils.isSymlink(dir)) {
			return;
		}

		// 一定間隔毎にサイズを表示する
		if (sw.getTime() > 100) {
			// The stopwatch restarts after each post, so a snapshot goes out at most about every
			// 100 ms while directories are being visited.
			dispSize(false);
			sw.reset();
			sw.start();
		}

		// 読み取り可能か判断する
		File[] list = dir.listFiles();
		// listFiles returns null when the directory cannot be read; that directory is counted as
		// failed and skipped.
		if (list == null) {
			// 読み取り不能
			failCount++;
			return;
		}

		for (File f : list) {
			if (f.isDirectory()) {
				// ディレクトリ
				dirCount++;
				count(f);
			} else {
				// ファイル
				fileCount++;
				size += f.length();
			}
		}
	}

	/**
	 * The runnable reads the fields when it runs on the UI thread, so it shows the totals at that
	 * moment rather than when it was posted.
	 */
	private void dispSize(final boolean finish) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				dlg.updateSize(size, failCount, dirCount, fileCount, finish);
			}
		});
	}
}
