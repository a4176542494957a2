/*
 * Holds one sort key, a column and its direction, with no setters, so each change creates a new
 * instance and FileListSort's copied key lists can share elements.
 */
package cvj2.app.gui.data;

/** ソートリストに渡すソートオブジェクト */
public class FileListSortElement {
	private FileListColumn column;
	private boolean ascent;

	FileListSortElement(FileListColumn column, boolean ascent) {
		this.column = column;
		this.ascent = ascent;
	}
	public FileListColumn getColumn() {
		return column;
	}
	public boolean isAscent() {
		return ascent;
	}
	/**
	 * 自身のコピーを逆順序に設定して返します
	 */
	FileListSortElement createReverse() {
		return new FileListSortElement(column, !ascent);
	}
	/**
	 * 自身のコピーを正順序に設定して返します
	 */
	FileListSortElement createAscent() {
		return new FileListSortElement(column, true);
	}
}
