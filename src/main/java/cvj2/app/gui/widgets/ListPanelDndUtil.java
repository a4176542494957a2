/*
 * Static helpers for the list panel's drag-and-drop and clipboard work. The two name helpers turn
 * a set of row indices into absolute paths or display names. handleDrop reads a dropped path
 * array, ignores the drop if a file comes from the current folder, and passes the rest to the
 * copy-or-move operation. handleCutCopy puts the same selection on the shared clipboard in three
 * formats.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Main;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.app.gui.window.main.MainWindowFileOperation;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoFactory;
import cvj2.file.fs.FileInfoList;
import cvj2.gui.swt.dnd.MyFileTransfer;
import cvj2.gui.swt.dnd.MyFileTransferData;
import cvj2.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class ListPanelDndUtil {
	
	private ListPanelDndUtil() {
	}
	
	/** 選択された行の絶対パス */
	public static String[] getAbsoluteFilenameArray(FileInfoList fileList, Set<Integer> sel) {
		List<String> files = new ArrayList<>();
		// Paths come out in the Set's own iteration order; nothing here sorts them.
		for (int i : sel) {
			files.add(fileList.get(i).getAbsolutePath());
		}
		return files.toArray(new String[0]);
	}
	/** 選択された行のファイル名(name)。ダイアログに出したり、クリップボードに入れたりするとき使う */
	public static String getFilenames(FileInfoList fileList, Set<Integer> sel) {
		StringBuilder sb = new StringBuilder();
		for (int i : sel) {
			// CRLF goes between names only, so there is no trailing break, and an empty set gives
			// an empty string.
			if (sb.length() != 0) {
				sb.append("\r\n");
			}
			sb.append(fileList.get(i).getName());
		}
		return sb.toString();
	}
	
	/**
	 * MessageBox/MessageDialogに表示するための整形する。
	 * MessageBoxはファイル名列が長すぎても表示されず、選択肢が出ないので適切な長さにカットする。
	 * @param files ファイルの絶対パス
	 * @param max files の数がこれ以上のとき、切り捨てる
	 */
	public static String toMsgBoxString(String[] files, String prefix, int max) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < files.length; i++) {
			sb.append(prefix);
			// With 5 files and max 3, three paths are written and the fourth line is the prefix
			// plus the "(以下略) 全 5" marker. If files.length is at most max, no marker is added.
			if (i >= max) {
				sb.append("(以下略) 全 ").append(files.length).append("\n");
				break;
			}
			sb.append(files[i]).append('\n');
		}
		return sb.toString();
	}
	
	/** ドロップ完了 event ハンドラ */
	public static void handleDrop(ListPanel lp, DropTargetEvent event) {
		try {
			String[] fileNames = (String[]) event.data;
			
			// もし同じフォルダ内にドロップされたなら何もしない
			for (String s : fileNames) {
				FileInfo d = FileInfoFactory.create(new File(s).getParentFile());
				if (lp.getCurrentDir().equals(d)) {
					return;
				}
			}
			
			boolean isCopy;
			// Only copy and move are accepted. Any other detail is logged and reported as a debug
			// message, and nothing is done.
			switch (event.detail) {
			case DND.DROP_COPY:
				isCopy = true;
				break;
			case DND.DROP_MOVE:
				isCopy = false;
				break;
			default:
				Log.e("invalid event.detail = ", event.detail);
				GlobalErrorHandler.instance().setDebugMessage("D&D error", null);
				return;
			}
			
			MainWindowFileOperation.copyOrMove(lp, fileNames, isCopy, false);
		} finally {
			// This runs on every exit, including the early returns, so the event always reports no
			// operation back to the drag source. The copy or move itself is done by copyOrMove.
			event.feedback = DND.FEEDBACK_NONE;
			event.operations = DND.DROP_NONE;
			event.detail = DND.DROP_NONE;
		}
	}
	
	/**
	 * 選択行の絶対パスとファイル名をクリップボードにセット
	 */
	public static boolean handleCutCopy(FileInfoList list, Set<Integer> indices, boolean isCopy) {
		// An empty selection returns false and leaves the clipboard untouched.
		if (indices.size() == 0) {
			return false;
		}
		// data and dt are paired by position, so both arrays must keep the same order.
		Object[] data = new Object[] {
			ListPanelDndUtil.getAbsoluteFilenameArray(list, indices),
			new MyFileTransferData(isCopy, ListPanelDndUtil.getAbsoluteFilenameArray(list, indices)),
			ListPanelDndUtil.getFilenames(list, indices)
		};
		Transfer[] dt = new Transfer[] {
			FileTransfer.getInstance(),
			MyFileTransfer.getInstance(),
			TextTransfer.getInstance()
		};
		Main.getClipboard().setContents(data, dt);
		return true;
	}

}
