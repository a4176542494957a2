/*
 * Builds the sorted child list of a directory and keeps, per parent directory, the last raw
 * listing together with its sorted result. When a later listing matches and the global comparator
 * is unchanged, the stored order is reused and only fresh FileInfo objects are created, so the
 * sort is skipped.
 */
package cvj2.file.fs;

import cvj2.util.CacheMap;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileInfoFsList extends FileInfoList {
	
	/** 変わっていなければ高速 (表示高速化のためのキャッシュ) */
	private static class CacheElm {
		File[] list;
		FileInfo[] sortedList;
		/** ソートに使った比較 (設定で変わったらソートし直す) */
		Comparator<FileInfo> cmp = FileInfo.cmp;
		public CacheElm(File[] list, FileInfo[] sortedList) {
			this.list = list; this.sortedList = sortedList;
		}
	}
	/**
	 * Keyed by parent directory and bounded at 16 entries by CacheMap.
	 */
	private static CacheMap<File, CacheElm> sortedCache = new CacheMap<File, CacheElm>(16);
	
	////////////////////////////////////////////////////////////////////////////////////////////////

	FileInfoFsList(File parent, File[] list) {
		super(create(parent, list));
	}

	/** 
	 * 子ファイルの FileInfo をソート済みで生成する。
	 * 前回と同じ一覧であればキャッシュ済みのソート順を使う。
	 */
	private static FileInfo[] create(File parent, File[] list) {
		
		FileInfo[] fileList = new FileInfo[list.length];
		
		// 状態が変わっていなければすばやく
		CacheElm cache = sortedCache.get(parent);
		// A hit needs equal File arrays in the same order and the same comparator object;
		// replacing FileInfo.cmp makes every stored entry miss.
		if (cache != null && Arrays.equals(list, cache.list) && cache.cmp == FileInfo.cmp) {
		
			for (int i = 0; i < list.length; i++) {
				// New FileInfo objects are created from the cached order, so cached attribute
				// values are not carried over.
				fileList[i] = FileInfoFactory.createChild(cache.sortedList[i].getFile());
			}
				
		// キャッシュがなければ新しくソートする
		} else {
			for (int i = 0; i < list.length; i++) {
				fileList[i] = FileInfoFactory.createChild(list[i]);
			}
			// Sorts with FileInfo.compareTo, so the order follows FileInfo.cmp at sort time.
			Arrays.sort(fileList); // FileInfo#compareTo
			sortedCache.put(parent, new CacheElm(list, fileList));
		}
		
		return fileList;
	}
}
