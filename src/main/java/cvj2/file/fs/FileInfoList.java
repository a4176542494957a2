/*
 * Read-only list of FileInfo built from an array, with names matching a regular expression removed
 * when hiding is turned on. The unfiltered array and the number of hidden entries are kept next to
 * the filtered one. The hiding settings are static, so they affect every list built after they
 * change, and find depends on the array being in compareTo order.
 */
package cvj2.file.fs;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public abstract class FileInfoList extends AbstractList<FileInfo> {
	/**
	 * Shared empty list.
	 */
	public static final FileInfoList NULL_LIST = new NullList();

	////////////////////////////////////////////////////////////////////////////////////////////////

	private static Pattern hideNameRegExps = null;
	/**
	 * A new String object is used so its reference differs from any value hideNameRegExp can hold,
	 * forcing a compile on the first filtered call.
	 */
	private static String lastHideNameRegExp = new String(""); // 前回コンパイルした正規表現（参照で比較する）
	
	/** hideFiles が true のとき、名前がこの正規表現に一致するファイルを隠す */
	public static String hideNameRegExp = null;

	/** true ならファイル名で隠しファイルを除外する */
	public static boolean hideFiles = false;

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final FileInfo[] noFilterList;
	
	/** フィルタ済みの配列 */
	private final FileInfo[] list;
	
	/** 見つかった全ファイル数に対する隠しファイル数 */
	private final int hideCount;
	
	
	
	protected FileInfoList(FileInfo[] list) {
		assert list != null;
		this.noFilterList = list;
		this.list = filter(list);
		// For example, 10 entries with 3 matching the pattern leave 7 in list and give hideCount
		// 3.
		this.hideCount = list.length - this.list.length;
		
		// ファイルリストの大きさにindexキャッシュ上限を動的変更
		int newLimit = Math.max(FileInfoComparator.customCmp.getCacheLimit(), (int)(list.length * 1.5));
		FileInfoComparator.customCmp.setCacheLimit(newLimit);
	}

	private FileInfo[] filter(FileInfo[] list) {
		
		// 隠さない場合はそのまま返す
		if (hideFiles == false) { return list; }
		
		// 正規表現が変わったときだけコンパイルする
		if (lastHideNameRegExp != hideNameRegExp) {
			lastHideNameRegExp = hideNameRegExp;
			hideNameRegExps = Pattern.compile(hideNameRegExp);
		}
		
		ArrayList<FileInfo> showList = new ArrayList<FileInfo>();
		for (FileInfo f : list) {
			// matches() must match the whole name, not just part of it.
			boolean match = hideNameRegExps.matcher(f.getName()).matches();
			
			if (match == false) { showList.add(f); }
		}
		
		return showList.toArray(new FileInfo[0]);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public FileInfo[] getNoFilterList() { return noFilterList; }

	public int getHideCount() { return hideCount; }
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public int size() { return list.length; } 

	public FileInfo get(int i) { return list[i]; }
	
	public int find(FileInfo f) {
		// Binary search needs list sorted by compareTo; filtering keeps the input order, and a
		// miss returns a negative insertion point.
		return Arrays.binarySearch(list, f);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static class NullList extends FileInfoList {
		private NullList() { super(new FileInfo[0]); }
	}
}
