/*
 * Moves files and directories into a destination directory by renaming them, so nothing is copied.
 * tryMove first checks each distinct source directory by renaming a temp file into destDir. It
 * throws when the rename fails, which covers a read-only directory and a different partition. It
 * also throws when source and destination are the same directory. move then renames each entry,
 * and may overwrite only a plain file with a plain file after confirmOverwrite agrees.
 */
package cvj2.file.util;

import cvj2.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class FileOperationMove {
	public interface Notify {
		void progress(File file);

		boolean confirmOverwrite(File dest);
	}

	private static class NullNotify implements Notify {
		@Override
		public void progress(File file) {
		}

		@Override
		public boolean confirmOverwrite(File dest) {
			return true;
		}
	}

	private Notify notify;
	private FileOperationCanceller cancel;

	public FileOperationMove(Notify notify, FileOperationCanceller cancel) {
		assert notify != null;
		this.notify = notify;
		this.cancel = cancel;
	}

	public boolean move(File[] files, File destDir) throws IOException {
		Log.start(files.length, destDir);
		if (!destDir.isDirectory()) {
			throw new FileOperationException(destDir + " はディレクトリではありません。");
		}
		for (File f : files) {
			if (!moveOneObject(f, destDir)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false only when cancelled. Any failed check throws instead.
	 */
	public boolean tryMove(File[] files, File destDir) throws IOException {
		Log.start(files.length, destDir);
		Notify orgNotify = notify;
		notify = new NullNotify();
		try {
			return checkSamePartition(files, destDir);
		} finally {
			notify = orgNotify;
		}
	}

	private boolean checkSamePartition(File[] files, File destDir) throws IOException {
		Set<File> set = new HashSet<>();
		// Collecting the parents in a set tests each source directory only once. A null parent,
		// such as a bare relative name, is skipped.
		for (File f : files) {
			set.add(f.getParentFile());
		}
		for (File f : set) {
			if (cancel.isCancel()) {
				return false;
			}
			if (f != null) {
				checkSamePartition(f, destDir);
			}
		}
		return true;
	}

	private void checkSamePartition(File srcDir, File destDir) throws IOException {
		File tmp = null;
		try {
			File tmpSrc;
			try {
				tmpSrc = File.createTempFile("_cbj2_move_test_", null, srcDir);
			} catch (IOException e) {
				throw new FileOperationException(srcDir.getAbsolutePath() + " は変更できません");
			}
			tmp = tmpSrc;
			File tmpDest = new File(destDir, tmpSrc.getName());
			// The canonical comparison catches the same directory reached through different paths.
			if (tmpSrc.equals(tmpDest) || tmpSrc.getCanonicalFile().equals(tmpDest.getCanonicalFile())) {
				throw new FileOperationException("移動元と移動先が同じディレクトリです");
			}
			// If destDir already has that name, candidates become name_2, name_3 and so on.
			int x = 2;
			while (tmpDest.exists()) {
				tmpDest = new File(destDir, tmpSrc.getName() + "_" + (x++));
			}
			if (!tmpSrc.renameTo(tmpDest)) {
				throw new FileOperationException(destDir.getAbsolutePath()
						+ " に移動できません。\n書き込み禁止になっていないか、同じドライブかどうかを確認してください。");
			}
			tmp = tmpDest;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
	}

	private boolean moveOneObject(File f, File destDir) throws IOException {
		notify.progress(f);
		if (cancel.isCancel()) {
			return false;
		}
		File newFile = new File(destDir, f.getName());
		File tmp = null;
		if (newFile.exists()) {
			// Directories and mixed file and directory pairs cannot replace one another.
			if (!(f.isFile() && newFile.isFile())) {
				throw new FileOperationException("移動で上書きできるのはファイルだけです: " + f);
			}
			if (!notify.confirmOverwrite(newFile)) {
				return false;
			}
			// The existing target is renamed aside (name.tmp_2, name.tmp_3 and so on). Finally
			// deletes it after a successful move, or puts it back when the move failed.
			tmp = newFile;
			int x = 2;
			while (tmp.exists()) {
				tmp = new File(destDir, f.getName() + ".tmp_" + (x++));
			}
			if (!newFile.renameTo(tmp)) {
				throw new FileOperationException("移動先のファイルが変更できません: " + newFile);
			}
		}
		// This is set only after renameTo succeeds, which lets the finally block know whether to
		// discard or restore the set-aside target.
		boolean moved = false;
		try {
			if (!f.renameTo(newFile)) {
				throw new FileOperationException(f.getAbsolutePath() + " を " + destDir + " に移動できません。");
			}
			moved = true;
		} finally {
			if (tmp != null) {
				if (moved) {
					tmp.delete();
				} else {
					tmp.renameTo(newFile);
				}
			}
		}
		return true;
	}
}
