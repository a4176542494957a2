/*
 * Implements the file actions of a ListPanel: delete, rename, open a directory, create a directory
 * or file, and paste files from the clipboard by copy or move. Each action reads the panel's
 * current directory and selection, asks the user to confirm or enter a name, does the work, then
 * refreshes the panel through setCurrentDir with an entry to focus. Delete, copy and move run in a
 * MyProgressMonitorDialog through an IRunnableWithProgress task that drives a FileOperation
 * object. That object reports progress and asks questions through the task's inner Notify class,
 * which shares the task's monitor, timers and counters. Rename and the create actions re-show
 * their input dialog with an error message until they succeed or the user cancels.
 */
package cvj2.app.gui.window.main;

import cvj2.app.Config;
import cvj2.app.Main;
import cvj2.app.gui.dialogs.FileRenameDialog;
import cvj2.app.gui.dialogs.InputAndMessageDialog;
import cvj2.app.gui.dialogs.MyProgressMonitorDialog;
import cvj2.app.gui.util.MsgBox;
import cvj2.app.gui.util.MsgBox.Ret;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.widgets.ListPanelDndUtil;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoFactory;
import cvj2.file.fs.FileInfoList;
import cvj2.file.util.BPSCount;
import cvj2.file.util.FileOperationCancellerJFace;
import cvj2.file.util.FileOperationCopy;
import cvj2.file.util.FileOperationDelete;
import cvj2.file.util.FileOperationException;
import cvj2.file.util.FileOperationMove;
import cvj2.gui.swt.dnd.MyFileTransfer;
import cvj2.gui.swt.dnd.MyFileTransferData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds only static actions; the private constructor keeps it from being instantiated.
 */
public class MainWindowFileOperation {

	private MainWindowFileOperation() {
	}

	/**
	 * Selected indices are looked up in getSortedList, so they must refer to that sorted order;
	 * both the File and the display name are kept for each one.
	 */
	static public void delete(ListPanel lp) {
		if (lp == null)
			return;
		// The ROOT pseudo-directory is compared by identity, and no action is taken there.
		if (lp.getCurrentDir() == FileInfo.ROOT)
			return;

		FileInfoList fileList = lp.getModel().getSortedList();
		List<File> list = new ArrayList<File>();
		List<String> names = new ArrayList<String>();
		for (int i : lp.getSelection().getSelectedIndices()) {
			list.add(fileList.get(i).getFile());
			names.add(fileList.get(i).getName());
		}
		// An empty selection returns before any prompt is shown.
		if (list.size() == 0)
			return;

		String filenames = ListPanelDndUtil.toMsgBoxString(names.toArray(new String[0]), "  ", 10);

		if (!MsgBox.okCancel("削除", "削除してもよろしいですか\n\n" + filenames))
			return;

		// The dialog is opened before run so its shell exists to set the title and to hand to
		// DeleteTask for prompts.
		MyProgressMonitorDialog dlg = new MyProgressMonitorDialog(lp.getShell());
		dlg.open();
		dlg.getShell().setText("削除");
		try {
			// run(true, true, ...) runs the task on a worker thread with cancel enabled; an
			// IOException from the task arrives wrapped in InvocationTargetException.
			dlg.run(true, true, new DeleteTask(dlg.getShell(), list.toArray(new File[0])));
		} catch (InvocationTargetException e) {
			// Only a FileOperationException cause is shown in an error box; any other cause is
			// rethrown unchecked.
			if (e.getCause() instanceof FileOperationException) {
				MsgBox.error("エラー", "ファイル削除中にエラーが発生しました。\n\n" + e.getCause().getLocalizedMessage());
			} else
				throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		// reflesh
		int focus = lp.getSelection().getFocusIndex();
		// The focused entry is read again before the refresh so the same directory reopens with
		// focus on it; a negative focus index passes null.
		FileInfo f = null;
		if (focus >= 0) {
			f = lp.getModel().getSortedList().get(focus);
		}
		lp.setCurrentDir(lp.getModel().getCurrentDir(), f);
	}

	/**
	 * Counts the work first, then deletes. The shell is kept so prompts from the worker thread can
	 * be shown on the UI thread.
	 */
	private static class DeleteTask implements IRunnableWithProgress {
		Shell shell;
		File[] files;
		/**
		 * Set in run and read by the DeleteTaskNotify callbacks.
		 */
		IProgressMonitor monitor;

		public DeleteTask(Shell shell, File[] files) {
			this.shell = shell;
			this.files = files;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			this.monitor = monitor;
			try {
				FileOperationDelete op = new FileOperationDelete(new DeleteTaskNotify(), new FileOperationCancellerJFace(
						monitor));
				// カウント(削除ファイルを列挙...)
				monitor.setTaskName("削除するファイルを確認しています...");
				// The count becomes the total for beginTask, and each progressDir or progressFile
				// call adds one unit against it.
				int count = op.count(files);
				// A cancel during counting returns normally without deleting anything, and
				// delete() still refreshes the panel.
				if (monitor.isCanceled())
					return;
				monitor.beginTask("削除します", count);
				// 実行
				op.delete(files);
				monitor.done();
			} catch (IOException e) {
				// Wrapped to fit run's signature; delete() unwraps it through getCause.
				throw new InvocationTargetException(e);
			}
		}

		private class DeleteTaskNotify implements FileOperationDelete.Notify {
			/**
			 * Once the user picks ALL, later read-only files in this task are deleted without
			 * asking.
			 */
			private boolean allDelete = false;

			@Override
			public void progressDir(File dir) {
				monitor.setTaskName(dir + "");
				monitor.worked(1);
			}

			@Override
			public void progressFile(File f) {
				monitor.subTask(f.getName() + "");
				monitor.worked(1);
			}

			@Override
			public boolean askDelete(final File f) {
				if (allDelete)
					return true;

				// askDelete runs on the worker thread, so the prompt goes through syncExec, which
				// blocks until it is answered; the one-element array carries the answer out of the
				// anonymous Runnable.
				final Ret[] ret = new Ret[1];
				shell.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						ret[0] = MsgBox.okAllCancel("削除", f + "\nは読み取り専用です。削除しますか？");
					}
				});
				// OK and ALL both return true, ALL also sets allDelete; CANCEL returns false.
				if (ret[0] == Ret.ALL)
					allDelete = true;
				if (ret[0] != Ret.CANCEL)
					return true;
				return false;
			}
		}
	}

	static public void rename(ListPanel lp) {
		if (lp == null)
			return;
		if (lp.getCurrentDir() == FileInfo.ROOT)
			return;

		// Exactly one entry must be selected. The entry renamed is the one at the focus index.
		if (lp.getSelection().getSelectedIndices().size() != 1) {
			MsgBox.info("名称変更", "ファイルは1つだけ選択してください");
			return;
		}

		FileInfo oldFile = lp.getModel().getSortedList().get(lp.getSelection().getFocusIndex());
		String newName = oldFile.getName();
		String msg = null;
		File newFile = null;
		while (true) {
			// Each pass shows the previous input and the last error message.
			InputAndMessageDialog dlg = new FileRenameDialog(lp.getShell(), newName, msg);
			if (SWT.OK != dlg.open())
				return;
			newName = dlg.getInputString();

			// check empty & name is not path
			newFile = new File(oldFile.getParent().getFile(), newName);
			// An existing target is refused. A name whose parent differs from the old parent is
			// also refused, for example "sub/x", whose parent is the sub directory. An empty name
			// resolves to the parent directory itself, which exists, so it is reported as already
			// existing.
			if (newFile.exists()) {
				msg = newFile.getAbsolutePath() + " は既に存在します";
				continue;
			} else if (newFile.getParent() == null || !newFile.getParentFile().equals(oldFile.getParent().getFile())) {
				msg = "正しいファイル名ではありません";
				continue;
			}

			// renameTo reports failure as false rather than throwing, so the loop asks again with
			// an error message.
			if (oldFile.getFile().renameTo(newFile)) {
				// The config decides whether focus goes to the new name or the old entry after the
				// refresh.
				if (Config.get().isMainWindowRenameSelectNewName())
					lp.setCurrentDir(lp.getModel().getCurrentDir(), FileInfoFactory.create(newFile));
				else
					lp.setCurrentDir(lp.getModel().getCurrentDir(), oldFile);
				return;
			} else {
				msg = "名前の変更ができませんでした";
				continue;
			}
		}
	}

	static public void openDir(ListPanel lp) {
		// lp must not be null, because it is dereferenced at once.
		DirectoryDialog dlg = new DirectoryDialog(lp.getShell());
		dlg.setText("閲覧するディレクトリを選択してください");
		// The chooser starts at the current directory, and a null path means the user cancelled.
		dlg.setFilterPath(lp.getCurrentDir().getAbsolutePath());
		String path = dlg.open();
		if (path == null)
			return;
		FileInfo dir = FileInfoFactory.create(new File(path));
		// The chosen path is rejected unless it is a directory; otherwise it is opened with no
		// entry to focus.
		if (dir.isDirectory() == false) {
			MsgBox.error("お知らせ", "このディレクトリは開けません\n" + path);
			return;
		}
		lp.setCurrentDir(dir, null);
	}

	/**
	 * Uses the same loop and validation as rename, but checks names against the current directory.
	 */
	static public void newDir(ListPanel lp) {
		if (lp == null)
			return;
		if (lp.getCurrentDir() == FileInfo.ROOT)
			return;
		String dirName = "";
		String msg = "作成するディレクトリの名前を入力してください";
		while (true) {
			InputAndMessageDialog dlg = new InputAndMessageDialog(lp.getShell());
			dlg.setData("新規ディレクトリ作成", dirName, 0, 0, msg);
			if (SWT.OK != dlg.open())
				return;
			dirName = dlg.getInputString();

			// check empty, already exist, name is not path
			File newDir = new File(lp.getCurrentDir().getFile(), dirName);
			// An empty name resolves to the current directory, which exists, so it falls into this
			// branch.
			if (newDir.exists()) {
				msg = newDir.getAbsolutePath() + " は既に存在しています。";
				continue;
			} else if (newDir.getParent() == null || !lp.getCurrentDir().getFile().equals(newDir.getParentFile())) {
				msg = "正しいディレクトリ名ではありません";
				continue;
			}

			// mkdir creates a single level, and the parent check above has already ensured that a
			// single level is asked for. On success the new directory gets focus.
			if (newDir.mkdir()) {
				lp.setCurrentDir(lp.getModel().getCurrentDir(), FileInfoFactory.create(newDir));
				return;
			}

			// error
			msg = "このディレクトリ名では作成できません";
			continue;
		}
	}

	static public void newFile(ListPanel lp) {
		if (lp == null)
			return;
		if (lp.getCurrentDir() == FileInfo.ROOT)
			return;
		// The dialog starts filled with a default file name.
		String filename = "新規ファイル.txt";
		String msg = "作成するファイルの名前を入力してください";
		while (true) {
			InputAndMessageDialog dlg = new InputAndMessageDialog(lp.getShell());
			dlg.setData("新規ファイル作成", filename, 0, msg.length(), msg);
			if (SWT.OK != dlg.open())
				return;
			filename = dlg.getInputString();

			// check empty, already exist, name is not path
			File newFile = new File(lp.getCurrentDir().getFile(), filename);
			if (newFile.exists()) {
				msg = newFile.getAbsolutePath() + " は既に存在しています。";
				continue;
			} else if (newFile.getParent() == null || !lp.getCurrentDir().getFile().equals(newFile.getParentFile())) {
				msg = "正しいファイル名ではありません";
				continue;
			}

			try {
				// FileUtils.touch creates an empty file if none exists; isFile then confirms that
				// a regular file resulted.
				FileUtils.touch(newFile);
				if (newFile.isFile()) {
					// reflesh
					lp.setCurrentDir(lp.getModel().getCurrentDir(), FileInfoFactory.create(newFile));
					return;
				}
				// error
				msg = "このファイル名では作成できません";
				continue;
			} catch (IOException e) {
				msg = "ファイルを作成できません";
				continue;
			}
		}
	}

	static public void paste(ListPanel lp) {
		if (lp == null)
			return;
		if (lp.getCurrentDir() == FileInfo.ROOT)
			return;

		boolean fromOtherApp;
		boolean isCopy;
		String[] filenames;

		// 自アプリ内のデータを優先し、なければ他のアプリから送られたファイルを使う
		MyFileTransferData myData = (MyFileTransferData) Main.getClipboard().getContents(MyFileTransfer.getInstance());
		if (myData != null) {
			fromOtherApp = false;
			isCopy = myData.isCopy;
			filenames = myData.files.toArray(new String[0]);
		} else {
			// The system file list is read as String[] paths, and it is always copied, never
			// moved.
			filenames = (String[]) Main.getClipboard().getContents(FileTransfer.getInstance());
			if (filenames == null)
				return;
			fromOtherApp = true;
			isCopy = true;
		}
		copyOrMove(lp, filenames, isCopy, fromOtherApp);
	}

	/**
	 * lp must not be null, because it is dereferenced at once. The action confirms with the user,
	 * turns each path string into a File, and moves or copies into the panel's current directory.
	 */
	static public void copyOrMove(ListPanel lp, String[] fromList, boolean isCopy, boolean fromOtherApp) {
		if (lp.getCurrentDir() == FileInfo.ROOT)
			return;

		String nameMoveCopy = isCopy ? "コピー" : "移動";
		String msg;
		if (fromOtherApp) {
			msg = "外部のアプリケーションからクリップボード経由で送られてきた\n以下のファイルあるいはディレクトリを、カレントディレクトリにコピーします";
		} else {
			if (isCopy)
				msg = "以下のファイルあるいはディレクトリを、カレントディレクトリにコピーします";
			else
				msg = "以下のファイルあるいはディレクトリを、カレントディレクトリに移動します";
		}
		// The list of paths is appended to the confirmation text.
		msg = msg + "\n\n" + ListPanelDndUtil.toMsgBoxString(fromList, "\t", 10);
		if (!MsgBox.okCancel(nameMoveCopy + "の確認", msg)) {
			return;
		}

		// Do action
		File[] fromFileList = new File[fromList.length];
		for (int i = 0; i < fromList.length; i++)
			fromFileList[i] = new File(fromList[i]);
		try {
			if (!isCopy) {
				move(lp, fromFileList, lp.getCurrentDir().getFile());
			} else {
				copy(lp, fromFileList, lp.getCurrentDir().getFile());
			}
		} catch (InvocationTargetException e) {
			// A FileOperationException or IOException cause gives an error box that points the
			// user to the operating system's own window with drag and drop; any other cause is
			// rethrown unchecked.
			if (e.getCause() instanceof FileOperationException || e.getCause() instanceof IOException) {
				String errMsg = "ファイル" + nameMoveCopy + "中にエラーが発生しました。\n\n" + e.getCause().getLocalizedMessage() + "\n\n"
						+ "※) このアプリケーションは、複雑な移動やコピーには対応していません。\n" + "そのような処理をしたいときは、\n"
						+ "  (1) CTRL+Enter で転送先のディレクトリを" + Config.OS_NAME + "のウインドウで別に開いて\n"
						+ "  (2) ドラッグ・アンド・ドロップでファイルをそのウインドウに渡してください。\n" + "そうすれば、" + Config.OS_NAME
						+ "がファイルの移動やコピーをしてくれます。";
				MsgBox.error("お知らせ", errMsg);
			} else
				throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		// reflesh
		lp.setCurrentDir(lp.getModel().getCurrentDir(), lp.getFocusItem());
	}

	///////////////////////////////////////////////////////////

	private static void move(ListPanel lp, File[] fromList, File destDir) throws InvocationTargetException, InterruptedException {
		// Exceptions from MoveTask pass through to copyOrMove, which reports them.
		MyProgressMonitorDialog dlg = new MyProgressMonitorDialog(lp.getShell());
		dlg.open();
		dlg.getShell().setText("移動");
		dlg.run(true, true, new MoveTask(fromList, destDir));
	}

	/**
	 * tryMove runs as a pre-check before move. The total is fromList.length, so each progress call
	 * counts as one unit.
	 */
	private static class MoveTask implements IRunnableWithProgress {
		File[] fromList;
		File destDir;
		IProgressMonitor monitor;
		/**
		 * Throttles task-name updates. It is started in run before tryMove.
		 */
		StopWatch sw = new StopWatch();

		public MoveTask(File[] fromList, File destDir) {
			this.fromList = fromList;
			this.destDir = destDir;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			this.monitor = monitor;
			try {
				FileOperationMove op = new FileOperationMove(new MoveTaskNotify(), new FileOperationCancellerJFace(monitor));
				// 事前チェック
				sw.start();
				monitor.setTaskName("移動するファイルを確認しています...");
				op.tryMove(fromList, destDir);
				if (monitor.isCanceled())
					return;
				// 実行
				monitor.beginTask("移動します", fromList.length);
				op.move(fromList, destDir);
				monitor.done();
			} catch (IOException e) {
				throw new InvocationTargetException(e);
			}
		}

		private class MoveTaskNotify implements FileOperationMove.Notify {

			private boolean answerAll = false;

			@Override
			public void progress(File f) {
				// Example: a call 30 ms after the last update only adds work, while a call at 60
				// ms shows the name and restarts the timer.
				if (sw.getTime() > 50) {
					monitor.setTaskName(f + "");
					sw.reset();
					sw.start();
				}
				monitor.worked(1);
			}

			@Override
			public boolean confirmOverwrite(final File f) {
				if (answerAll)
					return true;

				// ALL sets answerAll so later overwrites in this task are approved without asking;
				// any other Ret value throws.
				Ret ret = MsgBox.okAllCancel("ファイルの上書き", "このファイルを上書きしてもよろしいですか？\n" + f);
				switch (ret) {
				case OK:
					return true;
				case CANCEL:
					return false;
				case ALL:
					answerAll = true;
					return true;
				default:
					throw new RuntimeException(ret + "");
				}
			}
		}
	}

	///////////////////////////////////////////////////////////

	private static void copy(ListPanel lp, File[] fromList, File destDir) throws InvocationTargetException, InterruptedException {
		// Opened before run for the same reason as in delete and move; exceptions pass through to
		// copyOrMove.
		MyProgressMonitorDialog dlg = new MyProgressMonitorDialog(lp.getShell());
		dlg.open();
		dlg.getShell().setText("コピー");
		dlg.run(true, true, new CopyTask(fromList, destDir));
	}

	/**
	 * Reports progress on a fixed scale of PROGRESS_TOTAL units. The callbacks add copied bytes
	 * and one per finished file to finishedCount, and that sum is scaled against the totalCount
	 * returned by tryCopy.
	 */
	private static class CopyTask implements IRunnableWithProgress {
		private static final int PROGRESS_TOTAL = 1000;
		File[] fromList;
		File destDir;
		IProgressMonitor monitor;
		long totalCount;
		/**
		 * Counts bytes only, for the text shown to the user.
		 */
		long finishedBytes = 0;
		long finishedCount = 0;
		/**
		 * The last scaled value reported; monitor.worked takes increments, so only the difference
		 * is sent.
		 */
		int lastProgress = 0;
		BPSCount bps;
		StopWatch sw;

		public CopyTask(File[] fromList, File destDir) {
			this.fromList = fromList;
			this.destDir = destDir;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			this.monitor = monitor;
			try {

				FileOperationCopy op = new FileOperationCopy(new CopyTaskNotify(), new FileOperationCancellerJFace(monitor));
				// 事前チェック
				monitor.setTaskName("コピーするファイルを確認しています...");
				totalCount = op.tryCopy(fromList, destDir);
				if (monitor.isCanceled())
					return;
				// 実行
				monitor.beginTask("コピーします", PROGRESS_TOTAL);
				// The rate counter and stopwatch are created after the pre-check, so checking time
				// does not count toward the speed.
				bps = new BPSCount(500, 6);
				sw = new StopWatch();
				sw.start();
				op.copy(fromList, destDir);
				monitor.done();
			} catch (IOException e) {
				throw new InvocationTargetException(e);
			}
		}

		private class CopyTaskNotify implements FileOperationCopy.Notify {

			/** 全てのファイルで、名前を変更 */
			boolean allFileRename = false;
			/** 全てのファイルで、無視 */
			boolean allFileIgnore = false;
			/** 全てのファイルで、上書き */
			boolean allFileOverwrite = false;
			/** 全てのディレクトリで、名前を変更 */
			boolean allDirRename = false;
			/** 全てのディレクトリで、無視 */
			boolean allDirIgnore = false;
			/** 全てのディレクトリで、マージ */
			boolean allDirMerge = false;

			@Override
			public void fileProgress(File f, long copySize) {
				finishedCount += copySize;
				finishedBytes += copySize;
				bps.add(copySize);
				// Example: totalCount 2000 and finishedCount 500 give 500 * 1000 / 2000 = 250. The
				// product is computed as a long, and a totalCount of 0 gives 0 instead of dividing
				// by zero.
				int progress = totalCount == 0 ? 0 : (int) (finishedCount * PROGRESS_TOTAL / totalCount);
				// Only forward movement is reported, so repeated equal values send nothing.
				if (progress > lastProgress) {
					monitor.worked(progress - lastProgress);
					lastProgress = progress;
				}
				// At most about every 50 ms, shows the file name, the locale-formatted byte count
				// and the current rate.
				if (sw.getTime() > 50) {
					monitor.setTaskName(f + "");
					NumberFormat fmt = NumberFormat.getNumberInstance();
					monitor.subTask(fmt.format(finishedBytes) + " バイトをコピーしました " //
							+ "(" + FileUtils.byteCountToDisplaySize(bps.getBPS()) + "/s)");
					sw.reset();
					sw.start();
				}
			}

			@Override
			public void fileFinish(File f, long size) {
				// Adds one unit per finished file, matching the per-file part of the count.
				finishedCount += 1;
			}

			@Override
			public DirAnswer confirmExistDir(final File dir) {
				// The "all" flags are checked before any prompt, so a choice made once applies to
				// the rest of this task.
				if (allDirRename)
					return DirAnswer.Rename;
				if (allDirIgnore)
					return DirAnswer.Ignore;
				if (allDirMerge)
					return DirAnswer.Merge;

				int ret = MsgBox.showMsgBoxDialog("コピー先に既にディレクトリが存在します", SWT.ICON_QUESTION, new String[] { "名前変更(&R)",
						"全て名前変更(&A)", "無視(&I)", "全て無視(&G)", "マージ(&M)", "全てマージ(&E)", "キャンセル(&C)" },
						new char[] { 'r', 'a', 'i', 'g', 'm', 'e', 'c' }, 6, dir + "");
				// Buttons map by index: 0 rename, 1 rename all, 2 ignore, 3 ignore all, 4 merge, 5
				// merge all. Any other result, including the Cancel button, returns Cancel.
				if (ret == 0)
					return DirAnswer.Rename;
				if (ret == 1) {
					allDirRename = true;
					return DirAnswer.Rename;
				}
				if (ret == 2)
					return DirAnswer.Ignore;
				if (ret == 3) {
					allDirIgnore = true;
					return DirAnswer.Ignore;
				}
				if (ret == 4)
					return DirAnswer.Merge;
				if (ret == 5) {
					allDirMerge = true;
					return DirAnswer.Merge;
				}

				return DirAnswer.Cancel;
			}

			@Override
			public FileAnswer confirmExistFile(final File file) {
				// Works the same way as confirmExistDir, with overwrite in place of merge.
				if (allFileRename)
					return FileAnswer.Rename;
				if (allFileIgnore)
					return FileAnswer.Ignore;
				if (allFileOverwrite)
					return FileAnswer.OverWrite;
				int ret = MsgBox.showMsgBoxDialog("コピー先に既にファイルが存在します", SWT.ICON_QUESTION, new String[] { "名前変更(&R)",
						"全て名前変更(&A)", "無視(&I)", "全て無視(&G)", "上書き(&O)", "全て上書き(&V)", "キャンセル(&C)" }, new char[] { 'r',
						'a', 'i', 'g', 'o', 'v', 'c' }, 6, file + "");
				// Buttons map by index: 0 rename, 1 rename all, 2 ignore, 3 ignore all, 4
				// overwrite, 5 overwrite all. Any other result returns Cancel.
				if (ret == 0)
					return FileAnswer.Rename;
				if (ret == 1) {
					allFileRename = true;
					return FileAnswer.Rename;
				}
				if (ret == 2)
					return FileAnswer.Ignore;
				if (ret == 3) {
					allFileIgnore = true;
					return FileAnswer.Ignore;
				}
				if (ret == 4)
					return FileAnswer.OverWrite;
				if (ret == 5) {
					allFileOverwrite = true;
					return FileAnswer.OverWrite;
				}

				return FileAnswer.Cancel;
			}
		}
	}
}
