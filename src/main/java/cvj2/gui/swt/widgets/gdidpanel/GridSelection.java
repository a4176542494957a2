/*
 * Keeps the focus, selection and scroll state of a grid whose cells are laid out row by row, with
 * the column count taken from the canvas width divided by the cell width. The selection is the
 * union of one range, inactive when selStartIndex is negative, and a free set of extra indices.
 * Public mutators follow one order: change fields, call normalizeData to clamp them, then call
 * dataUpdated. dataUpdated syncs the scrollbar, redraws the whole canvas or only changed cells,
 * and notifies the listener. A model listener redraws single cells when model data changes.
 */
package cvj2.gui.swt.widgets.gdidpanel;

import cvj2.gui.swt.util.SWTUtil;
import cvj2.gui.swt.widgets.CustomScrollbar;
import cvj2.util.DelimString;
import cvj2.util.LateBindString;
import cvj2.util.Log;
import cvj2.util.RangeIterator;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * カスタムGridCanvasの選択系状態管理を行うクラス。
 */
public class GridSelection {

	private CustomScrollbar scroll;
	private Canvas canvas;
	private GridPanel.GridSelectionListener listener;
	/** 変更通知を受けるモデルとそのリスナー。セレクションを置き換えるときに外す */
	private GridPanel.Model model;
	/**
	 * One instance, so removeModelListener can pass the same object the constructor registered.
	 */
	private DataUpdated dataUpdated = new DataUpdated();
	
	/**
	 * Kept apart from cellSize so every init starts again from the painter's size, including a
	 * width of 0 or less that means "canvas width".
	 */
	private Point orgCellSize; // ペインターが返した元のセルサイズ
	private Point cellSize; // 実際に描画するセルサイズ
	/**
	 * Fixed at construction; model size changes are not tracked.
	 */
	private int dataSize;
	private int column;
	private int totalRow;
	private int visibleRow;
	
	private int focusIndex;
	/**
	 * selEndIndex may be below selStartIndex for a selection made upward; getSelectedIndices
	 * orders them.
	 */
	private int selStartIndex;
	private int selEndIndex;
	private Set<Integer> selIndicesExceptedRange = new HashSet<Integer>();
	/**
	 * First visible row, not a cell index.
	 */
	private int scrollIndex;
	
	// 前回の状態（部分再描画の差分判定用）
	private int old_focusIndex;
	/**
	 * Snapshots from the last dataUpdated call, compared with the current state to find cells
	 * needing a repaint.
	 */
	private Set<Integer> old_selectedIndices = new HashSet<Integer>();
	private int old_scrollIndex;
	
	/** 最後の移動方向.up = -1, down = 1 */
	private int lastMoveDirection = 1;
	
	
	private class DataUpdated implements GridPanel.ModelListener {
		public void dataChanged(final int updateIndex) {
			// Model notices can arrive after the canvas is disposed, and SWT throws on redraw of a
			// disposed widget.
			if (canvas.isDisposed())
				return;
			Log.start(updateIndex);
			redrawCell(updateIndex);
		}
	}
	
	public GridSelection(Canvas canvas, CustomScrollbar scroll, GridPanel.Model model, Point cellSize) {
		Log.start("...", model, cellSize);
		
		this.canvas = canvas;
		this.scroll = scroll;
		
		dataSize = model.size();
		orgCellSize = cellSize;
		// A copy, so widening cellSize.x in init never changes the painter's Point.
		this.cellSize = SWTUtil.clone(cellSize);
		
		this.model = model;
		model.addModelListener(dataUpdated);
		// A placeholder 1x1 area gives one column and one visible row while focus is reset;
		// GridPanel then calls setCanvasArea with the real area.
		init(new Rectangle(0, 0, 1, 1), true);
	}
	
	/**
	 * モデルからリスナーを外す。GridPanel が新しいセレクションに置き換える前に呼ぶ。
	 */
	void removeModelListener() {
		model.removeModelListener(dataUpdated);
	}
	
	/**
	 * 動的にキャンバスのサイズを変える時に呼ばれる。
	 * @param rect キャンバスの矩形。
	 */
	public void setCanvasArea(final Rectangle rect) {
		Log.start(rect);
		// False keeps focus and selection; scrollIndex is only clamped to the new row counts.
		init(rect, false);
	}
	
	/**
	 * キャンバスの矩形からセル配置を再計算し、状態のリフレッシュを行う。<br>
	 * focusInitializeがtrueならフォーカスと選択も初期化する。
	 * @param canvasRect キャンバスの矩形。
	 */
	private void init(Rectangle canvasRect, boolean focusInitialize) {
		cellSize = SWTUtil.clone(orgCellSize);
		if (cellSize.x <= 0)
			cellSize.x = Math.max(1, canvasRect.width);
		column = Math.max(1, canvasRect.width / cellSize.x);
		// Ceiling division: cell 100x20, canvas 350 wide, 10 items gives column 3 and totalRow
		// (10+2)/3 = 4.
		totalRow = (dataSize + column - 1) / column;
		visibleRow = Math.max(1, canvasRect.height / cellSize.y);
		
		if (focusInitialize) {
			focusIndex = 0;
			selStartIndex = -1;
			selEndIndex = -1;
			selIndicesExceptedRange.clear();
			if (dataSize > 0)
				selIndicesExceptedRange.add(0);
			// Whatever this sets, normalizeData(true) below lowers scrollIndex until the focus row
			// 0 is visible, so a reset always ends with scrollIndex 0.
			scrollIndex = focusIndex / column + visibleRow + 1;
		}
		
		scroll.setup(0, totalRow, visibleRow, 1);
		normalizeData(focusInitialize);
		Log.d("DUMP: ", getDump());
		// After a layout change every cell may have moved, so the whole canvas is redrawn.
		dataUpdated(true);
	}
	
	public LateBindString getDump() {
		return new LateBindString() {
			// Fields are read when create runs, not when getDump is called.
			public String create() {
				DelimString s = new DelimString(", ", " = ");
				s.append("cellSize", cellSize);
				s.append("orgCellSize", orgCellSize);
				s.append("dataSize", dataSize);
				s.append("column", column);
				s.append("totalRow", totalRow);
				s.append("visibleRow", visibleRow);
				s.append("focusIndex", focusIndex);
				s.append("selStartIndex", selStartIndex);
				s.append("selEndIndex", selEndIndex);
				s.append("selIndicesExceptedRange.size", selIndicesExceptedRange.size());
				s.append("scrollIndex", scrollIndex);
				return s.toString();
			}
		};
	}

	/**
	 * データを正規化する。<br>
	 * ・範囲外のフォーカスや選択インデックスを弾く。<br />
	 * ・スクロール位置を範囲内に修正する。<br />
	 * ・もしフォーカスの行が画面外ならスクロールを更新する。<br />
	 */
	private void normalizeData(boolean moveScrollToFocus) {
		normalizeFocusIndex();
		normalizeScrollIndex();
		
		// Loops over an array copy so removing from the set during iteration is allowed; only the
		// extra indices are checked, not the range ends.
		for (Integer i : selIndicesExceptedRange.toArray(new Integer[0])) {
			if (i < 0 || dataSize <= i)
				selIndicesExceptedRange.remove(i);
		}
		
		if (moveScrollToFocus) {
			int focusRow = focusIndex / column;

			// Moves the view one row at a time until the focus row lies between scrollIndex and
			// scrollIndex+visibleRow-1; with visibleRow 4, focus row 9 and scrollIndex 2, this
			// ends at 6.
			while (scrollIndex + visibleRow - 1 < focusRow)
				scrollIndex++;
			while (focusRow < scrollIndex)
				scrollIndex--;
			
			// Clamped again because the loops can push scrollIndex outside the range.
			normalizeScrollIndex();
		}
	}
	
	/**
	 * フォーカス位置の正規化。<br>
	 * ・フォーカス位置がマイナスかデータサイズ以上なら範囲内に収める<br />
	 * ・データが無ければフォーカスを-1にする<br />
	 */
	private void normalizeFocusIndex() {
		if (focusIndex < 0) focusIndex = 0;
		// With dataSize 0 the first two lines give 0 and then -1, and the third keeps -1.
		if (focusIndex >= dataSize) focusIndex = dataSize - 1;
		if (dataSize <= 0) focusIndex = -1;
	}
	
	/**
	 * スクロール行の正規化。<br>
	 * 表示範囲より上にスクロール位置を飛ばさせない。
	 */
	private void normalizeScrollIndex() {
		// Example: totalRow 4 and visibleRow 4 give a maximum of 0; when fewer rows than visible
		// exist the bound is negative and the next check raises it to 0.
		if (scrollIndex > totalRow - visibleRow)
			scrollIndex = totalRow - visibleRow;
		if (scrollIndex < 0)
			scrollIndex = 0;
	}
	
	
	/**
	 * データ更新通知。<br>
	 * スクロールバー位置を合わせ、変化したセルを再描画し、<br />
	 * 選択リスナーへ通知する。
	 */
	public void dataUpdated(boolean allRedraw) {
		if (scroll.getSelection() != scrollIndex) {
			scroll.setSelection(scrollIndex);
		}

		Set<Integer> selectedIndices = getSelectedIndices();
		
		// A scroll shifts every cell's rectangle, so a partial redraw only works when scrollIndex
		// is unchanged.
		if (allRedraw || old_scrollIndex != scrollIndex) {
			Log.ut("all redraw");
			canvas.redraw();
		}
		else {
			Log.ut("partial redraw");
			int startCell = scrollIndex * column;
			// One extra row covers a partly visible last row; scrollIndex 2, column 3, visibleRow
			// 4 checks cells 6 to 20, stopping at dataSize.
			int endCell = startCell + (visibleRow + 1) * column;
			for (int i = startCell; i < endCell && i < dataSize; i++) {
				boolean redraw = false;
				// A focus change repaints both the newly focused and the previously focused cell.
				if ((i == focusIndex || i == old_focusIndex) && old_focusIndex != focusIndex)
					redraw = true;
				else if (selectedIndices.contains(i) != old_selectedIndices.contains(i))
					redraw = true;

				if (redraw)
					redrawCell(i);
			}
		}
		
		old_focusIndex = focusIndex;
		old_scrollIndex = scrollIndex;
		// getSelectedIndices returns a new set each call, so the snapshot does not change with
		// later edits.
		old_selectedIndices = selectedIndices;
		
		if (listener != null)
			listener.selectionUpdated();
	}
	
	void setSelectionListener(GridPanel.GridSelectionListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 指定したインデックスのセルの部分redraw処理を行う。<br />
	 * モデルデータを更新した時などに呼ぶ。
	 */
	public void redrawCell(int index) {
		Rectangle rect = getCellRect(index);
		// Coordinates come from getCellRect relative to scrollIndex; false means child controls
		// are not redrawn.
		canvas.redraw(rect.x, rect.y, rect.width, rect.height, false);
	}
	
	public int getFocusIndex() {
		return focusIndex;
	}
	
	public int getLastMoveDirection() {
		return lastMoveDirection == 0 ? 0 :
			(lastMoveDirection < 0 ? -1 : 1);
	}
	
	public int getDataSize() {
		return dataSize;
	}
	
	public int getColumn() {
		return column;
	}
	
	public int getTotalRow() {
		return totalRow;
	}
	
	public int getVisibleRow() {
		return visibleRow;
	}
	
	/**
	 * 選択したインデックスのリストを返す。
	 */
	public Set<Integer> getSelectedIndices() {
		// Example: start 7 and end 4 give RangeIterator(4, 8), covering the same cells as start 4
		// and end 7.
		TreeSet<Integer> sel = new TreeSet<Integer>(selIndicesExceptedRange);
		RangeIterator range = new RangeIterator(0, 0);
		if (selStartIndex < 0)
			range = new RangeIterator(0, 0);
		else if (selStartIndex > selEndIndex)
			range = new RangeIterator(selEndIndex, selStartIndex + 1);
		else
			range = new RangeIterator(selStartIndex, selEndIndex + 1);
		for (Integer i : range)
			sel.add(i);
		return sel;
	}
	
	/**
	 * プログラムでCanvasの選択行を指定する。<br>
	 * フォーカス位置は常に選択に含まれる。
	 * @param sels 選択する行のインデックス。
	 */
	public void setSelectedIndices(Set<Integer> sels) {
		selIndicesExceptedRange.clear();
		// Indices outside the data are dropped by normalizeData below; the focused cell is always
		// added.
		selIndicesExceptedRange.addAll(sels);
		
		selStartIndex = -1;
		selEndIndex = -1;
		
		if (focusIndex >= 0) {
			selIndicesExceptedRange.add(focusIndex);
		}
		
		normalizeData(false);
		dataUpdated(false);
	}
	
	public int getScrollIndex() {
		return scrollIndex;
	}
	
	public Rectangle getCellRect(int index) {
		// Example: column 3, cell 100x20, scrollIndex 2, index 10 gives row 3, column 1, so the
		// rectangle starts at (100, 20).
		int y = (toRow(index) - scrollIndex) * cellSize.y;
		int x = toColumn(index) * cellSize.x;
		return new Rectangle(x, y, cellSize.x, cellSize.y);
	}
	
	private int toRow(final int index) { return index / column; }
	private int toColumn(final int index) { return index % column; }
	
	/**
	 * フォーカス位置の更新を明示的に行う。<br>
	 * 選択は初期化されてフォーカスのみとなる。
	 * @param i フォーカス位置。
	 */
	public void setFocusIndex(int i) {
		focusIndex = i;
		selStartIndex = -1;
		selIndicesExceptedRange.clear();
		// normalizeData clamps focusIndex first, so the index added to the selection is the
		// clamped one and the view scrolls to it.
		normalizeData(true);
		if (focusIndex >= 0)
			selIndicesExceptedRange.add(focusIndex);
		dataUpdated(false);
	}
	
	/**
	 * スクロール更新を明示的に行う。
	 */
	public void setScrollIndex(int row) {
		Log.ut_start(row);
		scrollIndex = row;
		normalizeData(false);
		dataUpdated(false);
	}
	
	
	/**
	 * フォーカスが画面外にある場合に、<br />
	 * フォーカスの行が見える位置までスクロールを更新する。
	 */
	public void scrollToFocus() {
		normalizeData(true);
		dataUpdated(false);
	}
	
	/**
	 * キーボードの方向キーを押した時のカーソル移動。
	 * @param moveCol 移動列。右に行けば正数。
	 * @param moveRow 移動行。下に行けば正数。
	 * @param movePage 移動ページ。下に行けば正数。
	 * @param headTailDirection 正なら末尾に、負なら先頭に移動。
	 * @param shiftPress Shiftを押しながらの移動選択を行う場合にtrue。
	 * @param ctrlPress Ctrlを押しながらの移動選択を行う場合にtrue。
	 * @return フォーカスが変化した場合に<code>true</code>。
	 */
	public boolean moveCursor(int moveCol, int moveRow, int movePage, int headTailDirection, boolean shiftPress, boolean ctrlPress) {
		Log.ut_start(moveCol, moveRow, movePage, headTailDirection, shiftPress, ctrlPress);
		int lastFocusIndex = focusIndex;
		
		// Column movement wins over row, and row over page; head or tail jumps leave the last
		// non-zero amount.
		lastMoveDirection = moveCol;
		if (lastMoveDirection == 0)
			lastMoveDirection = moveRow;
		if (lastMoveDirection == 0)
			lastMoveDirection = movePage;
		
		int oldFocusIndex = focusIndex;
		// Example: column 3, visibleRow 4, focus 5, movePage 1 gives 17, later clamped to
		// dataSize-1.
		focusIndex += moveCol + moveRow * column + movePage * visibleRow * column;
		if (headTailDirection < 0)
			focusIndex = 0;
		if (headTailDirection > 0)
			focusIndex = dataSize - 1;
		normalizeFocusIndex();
		
		if (shiftPress) {
			// The first Shift move anchors the range at the old focus; later ones only move its
			// end, and the extra set is kept.
			if (selStartIndex < 0) {
				selStartIndex = oldFocusIndex;
				selEndIndex = focusIndex;
			}
			else {
				selEndIndex = focusIndex;
			}
		}
		else if (!shiftPress && !ctrlPress) {
			selStartIndex = -1;
			selIndicesExceptedRange.clear();
			if (focusIndex >= 0)
				selIndicesExceptedRange.add(focusIndex);
		}
		
		// Also reached when a Ctrl move is clamped at an edge, such as Up in the first row, so
		// that key toggles the focused cell; the range is merged into the set first so toggling
		// works on one set.
		if (oldFocusIndex == focusIndex && ctrlPress) {
			// フォーカスは移動せず、Ctrlでこの場所の選択を反転させる
			selIndicesExceptedRange = getSelectedIndices();
			selStartIndex = -1;
			if (selIndicesExceptedRange.contains(focusIndex))
				selIndicesExceptedRange.remove(focusIndex);
			else if (focusIndex >= 0)
				selIndicesExceptedRange.add(focusIndex);
		}
		
		normalizeData(true);
		dataUpdated(false);
		if (lastFocusIndex != focusIndex)
			return true;
		else
			return false;
	}
	
	/**
	 * すべて選択。すでに全選択なら範囲選択を解除する。
	 */
	public void selAll() {
		Log.ut_start();
		// A second call clears both the range and the extra set, leaving nothing selected, not
		// even the focus; with dataSize 0 it always takes this branch.
		if (getSelectedIndices().size() == dataSize) {
			selStartIndex = -1;
		}
		else {
			selStartIndex = 0;
			selEndIndex = dataSize - 1;
		}
		selIndicesExceptedRange.clear();
		normalizeData(false);
		dataUpdated(false);
	}
	
	/**
	 * キャンバスのマウスイベントからセルのインデックスにマッピングする。
	 */
	public int findCell(MouseEvent ev) {
		if (ev.x < 0 || cellSize.x * column <= ev.x)
			return -1;
		if (ev.y < 0 || cellSize.y * totalRow < ev.y)
			return -1;
		
		// Rows come from the scrollbar's current value rather than scrollIndex. Example: value 2,
		// column 3, cell 100x20, point (250,45) gives 6+6+2 = 14.
		int index = scroll.getSelection() * column;
		index += ev.y / cellSize.y * column;
		index += ev.x / cellSize.x;
		if (dataSize - 1 < index)
			return -1;
		return index;
	}
	
}
