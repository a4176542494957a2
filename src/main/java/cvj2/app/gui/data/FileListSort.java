/*
 * Presents an existing FileInfoList in sorted order without copying it. SortIndex holds two
 * arrays: idx maps a displayed position to an original position, and rev maps the reverse. Sort
 * keys are FileListSortElements with the primary key first. Cmp tries them in order and falls back
 * to the files' natural order. Until clickColumn or a non-empty resetSortColumns builds an index,
 * get and find pass straight through in the original order.
 */
package cvj2.app.gui.data;

import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * ソートインデックスクラス。<p>
 * 実際のリストデータは保持するだけで、
 * 見かけ上のlistの操作に対してはソートされた結果のみを返します。
 */
public class FileListSort extends FileInfoList {
	/** オリジナルのリスト */
	private FileInfoList fileList;
	/** カラム定義 */
	private FileListColumn[] columns;

	/** ソートエレメント順に比較するcomparator */
	private class Cmp implements Comparator<Integer> {
		
		@Override
		public int compare(Integer i1, Integer i2) {
			FileInfo f1 = fileList.get(i1);
			FileInfo f2 = fileList.get(i2);
			for (int i = 0; i < sortElements.size(); i++) {
				FileListColumn c = sortElements.get(i).getColumn();
				int cmp = c.compare(f1, f2)
							* (sortElements.get(i).isAscent() ? 1 : -1);
				if (cmp != 0) {
					return cmp;
				}
			}
			return f1.compareTo(f2); // 同値の場合はファイルの標準順
		}
	}

	/** SortElementリスト */
	private List<FileListSortElement> sortElements = new ArrayList<FileListSortElement>();
	/** ソートインデックス。listを覆う（実際のelementは保持しない */
	private SortIndex sortIndex = null;

	/**
	 * @param fileList 既存のリスト
	 * @param columns カラム情報。これと同一のもの(参照)を保持します
	 */
	FileListSort(FileInfoList fileList, FileListColumn[] columns) {
		// The base list is empty. size, get and find are overridden to read fileList instead.
		super(new FileInfo[0]);
		this.fileList = fileList;
		this.columns = columns;
	}

	public void resetSortColumns(FileListSort other) {
		// The list is copied, so later clicks on either view do not change the other, while the
		// element objects themselves are shared. If other has no keys, sortIndex is left as it
		// was.
		this.sortElements = new ArrayList<FileListSortElement>(other.sortElements);
		if (this.sortElements.size() != 0) {
			sortIndex = new SortIndex();
		}
	}
	
	/** ソートにファイル名以外の属性が必要かを返す。 */
	public boolean isNeedFileAttribute() {
		// Keys are checked in order. For example, EXT then DATE gives true, and NAME then DATE
		// gives false because the loop stops at the first NAME.
		for (FileListSortElement elm : sortElements) {
			if (elm.getColumn() == FileListColumn.NAME) {
				return false;
			}
			if (elm.getColumn() == FileListColumn.EXT) {
				continue;
			}
			if (elm.getColumn().isFilenameAttribute()) {
				continue;
			}
			return true;
		}
		return false;
	}

	@Override
	public int size() {
		return fileList.size();
	}

	@Override
	public int find(FileInfo f) {
		int i = fileList.find(f);
		// Reading the field once means the null check and the lookup use the same index object.
		SortIndex idx = sortIndex;
		if (idx == null) {
			return i;
		}
		if (i < 0) {
			return -1;
		}
		// rev turns the original position into the displayed position.
		return idx.rev[i];
	}

	@Override
	public FileInfo get(int index) {
		SortIndex idx = sortIndex;
		if (idx == null) {
			return fileList.get(index);
		}
		// idx turns the displayed position into the original position.
		return fileList.get(idx.idx[index]);
	}

	/**
	 * ソートエレメント取得
	 * @return リスト先頭のSortElement。ソートされてない場合はnull
	 */
	public FileListSortElement getFirst() {
		if (sortElements.size() > 0) {
			return sortElements.get(0);
		}
		return null;
	}
	
	public int getColumnIndex(FileListColumn column) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == column) {
				return i;
			}
		}
		// The column must appear in the columns array given at construction.
		throw new RuntimeException("" + column);
	}
	
	/**
	 * 渡されたカラムが現在のソートの先頭の場合は順序を反転し、先頭でない場合は
	 * 昇順にして先頭に移動。ソートに含まれないカラムの場合は新規に先頭へ登録
	 */
	public void clickColumn(FileListColumn col) {
		FileListSortElement s = null;
		int i = 0;
		// After the loop, i is where the column was found, or sortElements.size() if it was not
		// found.
		for (i = 0; i < sortElements.size(); i++) {
			if (sortElements.get(i).getColumn() == col) {
				s = sortElements.get(i);
				sortElements.remove(i);
				break;
			}
		}
		if (s == null) {
			boolean order = false;
			// A first click on NAME with no keys yet gives descending order. Clicking NAME after
			// DATE gives ascending.
			if (sortElements.size() != 0 || col != FileListColumn.NAME) {
				order = true; // 最初の名前ソートのみ降順
			}
			s = new FileListSortElement(col, order);
		} else {
			// Clicking the current primary key flips its direction. Clicking a lower key resets it
			// to ascending and promotes it.
			if (i == 0) {
				s = s.createReverse();
			} else {
				s = s.createAscent();
			}
		}
		// add on a fresh listIterator inserts at index 0, so the clicked column becomes the
		// primary key.
		sortElements.listIterator().add(s);

		// The whole permutation is rebuilt after every click.
		sortIndex = new SortIndex();
	}

	/** インデックス格納用クラス */
	private class SortIndex {
		Integer[] idx = null;
		int[] rev = null;
		SortIndex() {
			int len = fileList.size();
			// idx is Integer[] because Arrays.sort with a Comparator needs objects.
			idx = new Integer[len];
			rev = new int[len];
			for (int i = 0; i < len; i++) {
				idx[i] = i;
			}
			Arrays.sort(idx, new Cmp());
			for (int i = 0; i < idx.length; i++) {
				// Inverts the permutation: idx=[2,0,1] gives rev[2]=0, rev[0]=1, rev[1]=2.
				rev[idx[i]] = i;
			}
		}
	}
}
