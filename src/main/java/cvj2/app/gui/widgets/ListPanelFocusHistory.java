/*
 * Remembers, per folder, the focus, scroll and selection state of the list panel, and puts it back
 * when that folder is shown again. save builds a snapshot from the panel and its model and stores
 * it in a size-bounded cache keyed by the current folder. restore looks the snapshot up for the
 * new current folder. It can restore the focus either way, but it restores scroll and selection
 * only when the view mode, the focused index, the list size, the sort element and a hash of the
 * file list all match the snapshot.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.gui.data.FileListModel;
import cvj2.app.gui.data.FileListSortElement;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoList;
import cvj2.util.CacheMap;
import cvj2.util.DelimString;
import cvj2.util.Log;

import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

/** フォルダ変更後、以前そのフォルダに居た時のフォーカス行などを復元する */
public class ListPanelFocusHistory {
	
	/** フォルダごとに保存した状態。ソート順やファイル一覧が変わっている場合はスクロール位置・選択行を復元しない */
	private CacheMap<FileInfo,State> cache =
			new CacheMap<>(Config.get().getMainWindowFocusPositionHistoryNum());
	
	/** 状態を復元するために保存する */
	private class State {
		FileInfo focusFile;
		boolean isThumbnailMode;
		int focusIndex;
		int scrollRow;
		int listSize;
		Set<Integer> sel;
		FileListSortElement sort;
		/**
		 * Computed over the unsorted original list, so it compares the file contents independently
		 * of the sort order.
		 */
		int fileListHash; // ファイル一覧のハッシュ値。ファイル一覧が更新されている場合のチェックに使う
		
		@Override
		public String toString() {
			DelimString s = new DelimString(", ", "=");
			s.append("focusFile", focusFile);
			s.append("isThumbnailMode", isThumbnailMode);
			s.append("focusIndex", focusIndex);
			s.append("scrollRow", scrollRow);
			s.append("listSize", listSize);
			s.append("sel.size", sel.size());
			return s.toString();
		}
	}

	private int hash(FileInfoList fil) {
		// The hash combines every entry's hash in list order. A rename, addition or removal
		// normally changes it.
		return ObjectUtils.hashCodeMulti(fil.toArray());
	}
	
	public void save(ListPanel lp, FileListModel model) {
		if (model == null) {
			return;
		}
		State state = new State();
		state.focusFile = lp.getFocusItem();
		state.isThumbnailMode = lp.isThumbnailMode();
		state.focusIndex = lp.getSelection().getFocusIndex();
		state.scrollRow = lp.getSelection().getScrollIndex();
		state.listSize = model.getOriginalList().size();
		state.sel = lp.getSelection().getSelectedIndices();
		state.sort = model.getSortedList().getFirst();
		state.fileListHash = hash(model.getOriginalList());
		// A folder with no focused item is not stored, so any earlier snapshot for it stays in the
		// cache.
		if (state.focusFile == null) {
			return;
		}
		cache.put(lp.getCurrentDir(), state);
		Log.ut(lp.getCurrentDir(), ", state dump: ", state);
	}

	/**
	 * @param restoreFocus 元のフォーカス位置に戻す (ファイル一覧が更新されていても、フォーカスを元に戻させたいときに使う)
	 * @param restoreSelection 選択行を復元する (ファイル一覧が更新されていないときのみ)
	 */
	public void restore(ListPanel lp, boolean restoreFocus, boolean restoreSelection) {
		FileListModel model = lp.getModel();
		if (model == null) {
			return;
		}
		State state = cache.get(lp.getCurrentDir());
		if (state == null) {
			return;
		}
		Log.ut(lp.getCurrentDir(), ", state dump: ", state);
		
		// 保存したフォーカスファイルの現在の位置
		int focusIndex = model.getSortedList().find(state.focusFile);
		if (restoreFocus) {
			if (focusIndex < 0) { // なかった
				// 保存されたフォーカス行番号に戻す
				lp.getSelection().setFocusIndex(state.focusIndex);
			} else { // あった
				// 見つかったファイルにフォーカスする
				lp.getSelection().setFocusIndex(focusIndex);
			}
		}

		// Because state.focusIndex is compared with the file's current position, a file that moved
		// rows blocks the restore even when it is still present. The sort element is compared by
		// reference.
		if (state.isThumbnailMode != lp.isThumbnailMode() ||
				state.focusIndex != focusIndex ||
				state.listSize != model.getOriginalList().size() ||
				model.getSortedList().getFirst() != state.sort || // FileListSortElementはソートに使ってるものしか保存してないが、同じかどうかの判別には使える
				hash(model.getOriginalList()) != state.fileListHash
		) {
			// モード、フォーカス位置、リストのサイズ、ソート順、ファイル一覧のどれかが変わっていたらスクロール位置・選択行は戻さない
			return;
		}
		
		// The saved scroll row is set first; scrollToFocus then adjusts it if the focused row
		// would otherwise be off screen.
		lp.getSelection().setScrollIndex(state.scrollRow);
		lp.getSelection().scrollToFocus();

		if (restoreSelection) {
			lp.getSelection().setSelectedIndices(state.sel);
		}
	}
	
}
