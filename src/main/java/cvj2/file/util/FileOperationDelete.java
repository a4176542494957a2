/*
 * Deletes files and directory trees one level at a time. Within each directory, plain files go
 * first, then subdirectories recursively, then any other entries, and finally the directory
 * itself. Read-only items are removed only if Notify.askDelete allows it. count swaps in
 * CountNotify for a dry run and restores the caller's notify afterwards.
 */
package cvj2.file.util;

import cvj2.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class FileOperationDelete {
	public interface Notify {
		void progressDir(File dir);

		void progressFile(File file);

		boolean askDelete(File child);

	}

	/**
	 * While it is active, deleteOneObject deletes nothing and askDelete is never called. Only
	 * files and directories seen by the first two loops are counted.
	 */
	private class CountNotify implements Notify {
		int count = 0;

		@Override
		public void progressDir(File dir) {
			count++;
		}

		@Override
		public void progressFile(File file) {
			count++;
		}

		@Override
		public boolean askDelete(File child) {
			return false;
		}
	}

	private Notify notify;
	private FileOperationCanceller cancel;

	public FileOperationDelete(Notify notify, FileOperationCanceller cancel) {
		assert notify != null;
		this.notify = notify;
		this.cancel = cancel;
	}

	public boolean delete(File[] files) throws IOException {
		Log.start(files.length);
		return delete(null, files);
	}

	/**
	 * Returns the number of files and directories visited, or -1 when cancelled.
	 */
	public int count(File[] files) throws IOException {
		Log.start(files.length);
		Notify oldNotify = notify;
		CountNotify countNotify = new CountNotify();
		notify = countNotify;
		try {
			if (!delete(null, files)) {
				return -1;
			}
			return countNotify.count;
		} finally {
			notify = oldNotify;
		}
	}

	/**
	 * 再起で一階層分の削除を行う.
	 */
	private boolean delete(File parent, File[] childs) throws IOException {
		// A null listing, such as an unreadable directory, is treated as empty.
		if (childs == null) {
			childs = new File[0];
		}
		Arrays.sort(childs);
		Set<File> finished = new HashSet<>();

		// A read-only parent must become writable before its children can be removed from it.
		if (parent != null) {
			if (!parent.canWrite()) {
				if (!(notify instanceof CountNotify)) {
					if (!notify.askDelete(parent)) {
						return false;
					}
					parent.setWritable(true);
				}
			}
		}

		for (File f : childs) {
			if (f.isFile()) {
				notify.progressFile(f);
				if (!deleteOneObject(f, true)) {
					return false;
				}
				finished.add(f);
			}
		}
		for (File f : childs) {
			if (f.isDirectory()) {
				notify.progressDir(f);
				// A symlinked directory is removed as a link, without recursing into its target.
				if (FileUtils.isSymlink(f)) {
					if (!deleteOneObject(f, false)) {
						return false;
					}
				} else {
					if (!delete(f, f.listFiles())) {
						return false;
					}
				}
				finished.add(f);
			}
		}
		// This catches entries that are neither a plain file nor a directory.
		for (File f : childs) {
			if (!finished.contains(f)) {
				if (!deleteOneObject(f, false)) {
					return false;
				}
				finished.add(f);
			}
		}
		assert finished.size() == childs.length;
		if (parent == null) {
			return true;
		}
		// The top-level call has no parent, so only the given entries are deleted.
		return deleteOneObject(parent, true);
	}

	private boolean deleteOneObject(File f, boolean checkWriteAndAsk) throws IOException {
		if (cancel.isCancel()) {
			return false;
		}
		if (notify instanceof CountNotify) {
			return true;
		}
		if (checkWriteAndAsk && !f.canWrite()) {
			if (!notify.askDelete(f)) {
				return false;
			}
			f.setWritable(true);
		}
		if (!f.delete()) {
			throw new FileOperationException(f + ": 削除できません");
		}
		return true;
	}
}
