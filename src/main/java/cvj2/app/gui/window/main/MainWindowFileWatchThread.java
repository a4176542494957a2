/*
 * Runs a daemon thread that polls whether the directory or archive shown in the current list panel
 * has changed on disk and, if so, refreshes the view. Each cycle waits the configured interval and
 * skips while images are loading or queued or a progress dialog runs. Otherwise it snapshots the
 * panel's directory and list on the SWT UI thread through Getter, then compares that snapshot with
 * the disk on this thread. Refresher, also on the UI thread, refreshes only if the panel still
 * holds the same snapshot. The oldDir and oldList fields carry that snapshot between the two
 * UI-thread calls.
 */
package cvj2.app.gui.window.main;

import cvj2.app.Config;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.gui.dialogs.MyProgressMonitorDialog;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoList;
import cvj2.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang3.time.StopWatch;
import org.eclipse.swt.widgets.Display;

public class MainWindowFileWatchThread extends Thread {
	/**
	 * When true, the interval wait and the large-list delay are skipped, and the average time per
	 * cycle is logged every 5 seconds.
	 */
	private static boolean BENCH_MODE = false;
	
	private MainWindow wnd;
	private MainWindowCommandHandler cmdHandler;
	
	/**
	 * Written by Getter on the UI thread, then read by the watch thread and by Refresher, which
	 * compares them by identity.
	 */
	private FileInfo oldDir;
	private FileInfoList oldList;
	
	public MainWindowFileWatchThread(MainWindow wnd, MainWindowCommandHandler cmdHandler) {
		this.wnd = wnd;
		this.cmdHandler = cmdHandler;
		super.setDaemon(true);
		super.setName("FileWatch");
	}
	
	@Override
	public void run() {
		Log.start();
		
		try {
			StopWatch BENCH_SW = new StopWatch();
			BENCH_SW.start();
			
			int BENCH_COUNT = 0;
			while (true) {
				StopWatch sw = new StopWatch();
				sw.start();
				
				// The setting is re-read on every 250 ms step, so a changed interval applies
				// during the current wait.
				while (!BENCH_MODE && sw.getTime() < Config.get().getMainWindowFileWatchInterval()) {
					Thread.sleep(250);
				}
				
				// A skipped cycle does no check at all; the next cycle tries again.
				if (BackgroundImageLoader.instance().getRunNum() > 0) {
					continue;
				}
				if (BackgroundImageLoader.instance().getWaitNum() > 0) {
					continue;
				}
				if (MyProgressMonitorDialog.isRunning()) {
					continue;
				} else {
					if (fileUpdateCheck()) {
						refresh();
					}
				}
				
				BENCH_COUNT += 1;
				if (BENCH_MODE && BENCH_SW.getTime() > 1000 * 5) {
					// Total nanoseconds divided by the cycle count and by one million gives the
					// average milliseconds per cycle.
					Log.d("count = ", BENCH_COUNT, ", time (ms) = ", (double)BENCH_SW.getNanoTime() / BENCH_COUNT / 1000 / 1000);
					BENCH_COUNT = 0;
					BENCH_SW.reset();
					BENCH_SW.start();
				}
			}
		} catch (InterruptedException e) {
			// Interruption is the only way out of the loop; the thread ends after reporting it.
			Log.e(e);
			GlobalErrorHandler.instance().setErrorMessage("ファイル更新監視中にエラーが発生しました", e);
		}
	}

	private boolean fileUpdateCheck() throws InterruptedException {
		if (!updateOld()) {
			return false;
		}
		
		int sleepSec = 0;
		if (Config.get().getMainWindowFileWatch1SecDelayFileCount() > 0) {
			// Example: 2500 files with a setting of 1000 gives a 2 second pause; a setting of 0 or
			// less disables the pause.
			sleepSec = oldList.size() / Config.get().getMainWindowFileWatch1SecDelayFileCount();
		}
		if (sleepSec > 0 && !BENCH_MODE) {			// sleep for large file list case (to reduce watch cost).
			Thread.sleep(sleepSec * 1000);
		}
		
		// An archive shown as a directory counts as changed when its file is gone or its
		// modification time differs from the one in the snapshot.
		if (oldDir.isArchiveRoot()) {
			if (!oldDir.getFile().exists()) {		// archive file is deleted.
				return true;
			} else if (oldDir.lastModified() != oldDir.getFile().lastModified()) {
				return true;
			}
			return false;
		}
		if (oldDir.isArchiveChild()) {
			// Inside an archive, only the loss of the archive file itself is detected.
			if (!oldDir.getArchiveRoot().getFile().isFile()) {
				return true;
			}
			return false;
		}
		if (oldDir == FileInfo.ROOT) {
			return false;
		}
		if (!oldDir.getFile().isDirectory()) {
			return true;
		}
		
		File[] newList = oldDir.getFile().listFiles();
		// A null from listFiles is treated as an empty directory, so any previously listed entries
		// then count as a change.
		HashSet<File> newFileList = new HashSet<>(Arrays.asList((newList == null) ? (new File[] {}) : newList));
		HashSet<File> oldFileList = new HashSet<>();

		// The unfiltered list is used so that files hidden by the view's filter still take part in
		// the comparison.
		for (FileInfo f : oldList.getNoFilterList()) {
			oldFileList.add(f.getFile());
		}
		
		if (oldFileList.equals(newFileList)) {
			return false;
		}
		return true;
	}
	
	private boolean updateOld() {
		if (Display.getDefault().isDisposed()) {
			return false;
		}
		
		Getter g = new Getter();
		// syncExec blocks until Getter has run, so g.ret and the snapshot fields are already set
		// when read here.
		Display.getDefault().syncExec(g);
		return g.ret;
	}

	private class Getter implements Runnable {
		boolean ret = false;

		@Override
		public void run() {
			if (wnd.getShell() == null || wnd.getShell().isDisposed()) {
				return;
			}
			
			ListPanel lp = cmdHandler.getCurrentListPanel();
			if (lp == null || lp.isDisposed() || lp.getModel() == null) {
				return;
			}
			
			oldDir = lp.getModel().getCurrentDir();
			oldList = lp.getModel().getOriginalList();
			ret = true;
		}
	}

	private void refresh() {
		Log.start(oldDir);

		if (Display.getDefault().isDisposed()) {
			return;
		}

		Refresher r = new Refresher();
		Display.getDefault().syncExec(r);
	}

	private class Refresher implements Runnable {
		@Override
		public void run() {
			if (wnd.getShell() == null || wnd.getShell().isDisposed()) {
				return;
			}
			
			ListPanel lp = cmdHandler.getCurrentListPanel();
			if (lp == null || lp.isDisposed() || lp.getModel() == null) {
				return;
			}
			// Identity checks drop the refresh if the panel has moved to another directory or
			// reloaded its list since the snapshot.
			if (oldDir != lp.getModel().getCurrentDir()) { // directory is changed.
				return;
			}
			if (oldList != lp.getModel().getOriginalList()) { // file list is changed.
				return;
			}

			cmdHandler.handle_VIEW_REFRESH();
		}
	}
}
