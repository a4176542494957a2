/*
 * Copies files and directory trees into a destination directory through exec, which recurses via
 * execDir and execFile. A Notify callback receives progress and decides what happens when a name
 * already exists. The FileOperationCanceller is polled before each directory and file and between
 * buffer reads. Every method returns false to stop the whole copy, and true to go on. tryCopy
 * swaps in NullNotify to walk the tree without writing anything, and a finally block puts the
 * caller's notify back.
 */
package cvj2.file.util;

import cvj2.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileOperationCopy {

	/**
	 * fileProgress may be called several times per file with the bytes of each chunk. fileFinish
	 * is called once per file with its full length, including skipped files.
	 */
	public interface Notify {
		void fileProgress(File file, long copySize);

		void fileFinish(File file, long copySize);

		FileAnswer confirmExistFile(File dest);

		DirAnswer confirmExistDir(File dest);

		enum FileAnswer {
			Cancel, Rename, OverWrite, Ignore
		}

		enum DirAnswer {
			Cancel, Rename, Merge, Ignore
		}
	}

	/**
	 * These prefixes build the names that getNewName picks when the user chooses Rename.
	 */
	public static String RENAME_PREFIX_1 = "コピー ";
	public static String RENAME_PREFIX_2_FORMAT = "(%d) ";
	public static String RENAME_PREFIX_3 = "～ ";

	/**
	 * Used only for dry runs. Its presence makes execDir and execFile skip every write, so the
	 * confirm methods are never reached.
	 */
	private static class NullNotify implements Notify {
		long count;

		@Override
		public void fileProgress(File file, long copySize) {
			count += 1;
		}

		@Override
		public void fileFinish(File file, long copySize) {
			count += copySize;
		}

		@Override
		public FileAnswer confirmExistFile(File dest) {
			return FileAnswer.Cancel;
		}

		@Override
		public DirAnswer confirmExistDir(File dest) {
			return DirAnswer.Cancel;
		}
	}

	private Notify notify;

	private FileOperationCanceller cancel;

	public FileOperationCopy(Notify notify, FileOperationCanceller cancel) {
		assert notify != null;
		this.notify = notify;
		this.cancel = cancel;
	}

	/**
	 * Files are processed in array order, and the first false result stops the rest.
	 */
	public boolean copy(File[] files, File destDir) throws IOException {
		Log.start(files.length, destDir);
		if (!destDir.isDirectory()) {
			throw new RuntimeException(destDir + " はディレクトリではありません。");
		}
		for (File f : files) {
			if (!exec(f, destDir)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the count that NullNotify accumulated, or -1 if the walk was cancelled. It fails
	 * with the same exceptions a real copy would throw for symlinks and unreadable directories.
	 */
	public long tryCopy(File[] files, File destDir) throws IOException {
		Log.start(files.length, destDir);
		Notify orgNotify = notify;
		notify = new NullNotify();
		try {
			if (!copy(files, destDir)) {
				return -1;
			}
			return ((NullNotify) notify).count;
		} finally {
			notify = orgNotify;
		}
	}

	/**
	 * Symbolic links are rejected rather than followed. Anything that is neither a directory nor a
	 * file also throws.
	 */
	private boolean exec(File f, File destDir) throws IOException {
		if (FileUtils.isSymlink(f)) {
			throw new FileOperationException(f + " はシンボリックリンクです");
		}
		if (f.isDirectory()) {
			return execDir(f, destDir);
		}
		if (f.isFile()) {
			return execFile(f, destDir);
		}
		throw new FileOperationException(f + " をコピーできません");
	}

	private boolean execDir(File dir, File destDir) throws IOException {
		if (cancel.isCancel()) {
			return false;
		}
		File[] list = dir.listFiles();
		if (list == null) {
			throw new FileOperationException(dir + " の中を見ることができません");
		}
		// Sorting gives a stable copy order and progress sequence across runs.
		Arrays.sort(list);
		File newDir = new File(destDir, dir.getName());
		// In a dry run newDir is never created; the recursion only walks the source tree.
		if (!(notify instanceof NullNotify)) {
			if (newDir.exists()) {
				newDir = execExistDir(dir, destDir, newDir);
				if (newDir == null) {
					return false;
				}
				if (newDir == IGNORE) {
					return true;
				}
			} else {
				if (!newDir.mkdir()) {
					throw new FileOperationException(newDir + " を作成できません");
				}
			}
		}

		// A directory the user chose to skip returns before this loop, so none of its children are
		// copied.
		for (File f : list) {
			if (!exec(f, newDir)) {
				return false;
			}
		}

		// This runs after all children are written, because creating entries changes the
		// directory's modification time.
		if (!(notify instanceof NullNotify)) {
			if (!newDir.setLastModified(dir.lastModified())) {
				throw new FileOperationException(newDir + " の日付更新に失敗しました");
			}
		}
		return true;
	}

	/**
	 * Compared by identity only, so a real file with the same path never matches it.
	 */
	private static final File IGNORE = new File("/_IGNORE_");

	/**
	 * Returns null for Cancel, the IGNORE sentinel for Ignore, the existing directory for Merge,
	 * or a freshly created renamed directory.
	 */
	private File execExistDir(File dir, File destDir, File newDir) throws IOException {
		Notify.DirAnswer ans = notify.confirmExistDir(newDir);
		if (ans == Notify.DirAnswer.Cancel) {
			return null;
		}
		if (ans == Notify.DirAnswer.Merge) {
			return newDir;
		}
		if (ans == Notify.DirAnswer.Rename) {
			newDir = getNewName(destDir, dir.getName());
			if (!newDir.mkdir()) {
				throw new FileOperationException(newDir + " を作成できません");
			}
			return newDir;
		}
		if (ans == Notify.DirAnswer.Ignore) {
			return IGNORE;
		}
		throw new RuntimeException("" + ans);
	}

	private boolean execFile(File file, File destDir) throws IOException {
		if (notify != null) {
			notify.fileProgress(file, 0);
		}
		if (cancel.isCancel()) {
			return false;
		}
		File newFile = new File(destDir, file.getName());
		// The exists check and the copy are skipped in a dry run, which only reports the file's
		// length.
		if (!(notify instanceof NullNotify)) {
			if (newFile.exists()) {
				newFile = execExistFile(file, destDir, newFile);
				if (newFile == null) {
					return false;
				}
				if (newFile == IGNORE) {
					// for file progress
					notify.fileProgress(file, file.length());
					notify.fileFinish(file, file.length());
					return true;
				}
			}
			if (!copyFile(file, newFile)) {
				return false;
			}
		}
		notify.fileFinish(file, file.length());
		return true;
	}

	/**
	 * Rename returns a name that does not yet exist. OverWrite returns the existing path, which
	 * copyFile then replaces through a temp file.
	 */
	private File execExistFile(File file, File destDir, File newFile) {
		Notify.FileAnswer ans = notify.confirmExistFile(newFile);
		if (ans == Notify.FileAnswer.Cancel) {
			return null;
		}
		if (ans == Notify.FileAnswer.OverWrite) {
			return newFile;
		}
		if (ans == Notify.FileAnswer.Rename) {
			return getNewName(destDir, file.getName());
		}
		if (ans == Notify.FileAnswer.Ignore) {
			return IGNORE;
		}
		throw new RuntimeException("" + ans);
	}

	/**
	 * For a taken name "a.txt", the first candidate is RENAME_PREFIX_1 + RENAME_PREFIX_3 +
	 * "a.txt". Later candidates insert "(2) ", "(3) " and so on, until a name is free.
	 */
	private File getNewName(File dir, String filename) {
		File newFile = new File(dir, filename);
		int index = 0;
		while (newFile.exists()) {
			index++;
			if (index == 1) {
				newFile = new File(dir, RENAME_PREFIX_1 + RENAME_PREFIX_3 + filename);
			} else {

				String format = RENAME_PREFIX_1 + RENAME_PREFIX_2_FORMAT + RENAME_PREFIX_3;
				newFile = new File(dir, String.format(format, index) + filename);
			}
		}
		return newFile;
	}

	private boolean copyFile(File orgFile, File newFile) throws IOException {
		File renameOnExit = null;
		// The target exists only when OverWrite was chosen. Writing to a temp file in the same
		// directory leaves the old content intact until the copy completes.
		if (newFile.exists()) {
			renameOnExit = newFile;
			
			newFile = File.createTempFile(newFile.getName() + "_tmp_", null, newFile.getParentFile());
		}
		byte[] buff = new byte[64 * 1024];
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(orgFile));
		BufferedOutputStream out = null;
		// Set when the loop ends without an error, so a failed copy never replaces the target.
		boolean copied = false;
		try {
			out = new BufferedOutputStream(new FileOutputStream(newFile));
			// Cancellation is checked before every 64 KiB read. Each read reports its byte count,
			// and the end of stream reports 0.
			while (!cancel.isCancel()) {
				int read = in.read(buff);
				if (notify != null) {
					notify.fileProgress(orgFile, Math.max(0, read));
				}
				if (read < 0) {
					break;
				}
				out.write(buff, 0, read);
			}
			copied = true;
		} finally {
			if (in != null) {
				IOUtils.closeQuietly(in);
			}
			if (out != null) {
				out.close();
			}
			// On cancel the partial file, whether temp or new, is removed. An overwritten original
			// is left as it was.
			if (cancel.isCancel()) {
				if (!newFile.delete()) {
					throw new FileOperationException("コピー中のファイルの削除に失敗しました: " + newFile);
				}
				return false;
			}
			// The original is deleted and the temp file takes its name.
			if (renameOnExit != null && copied) {
				renameOnExit.delete();
				if (!newFile.renameTo(renameOnExit)) {
					throw new FileOperationException(newFile + " のリネームに失敗しました");
				}
				newFile = renameOnExit;
			}
		}
		// The source's timestamp is applied to the final name, after any rename.
		if (!newFile.setLastModified(orgFile.lastModified())) {
			throw new FileOperationException(newFile + " の日付更新に失敗しました");
		}
		return true;
	}
}
