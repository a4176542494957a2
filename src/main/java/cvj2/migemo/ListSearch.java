package cvj2.migemo;

import cvj2.util.Log;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 文字列リストを検索する。
 *
 */
public class ListSearch<E> {
	
	public static interface StringConverter<E> {
		/**
		 *変換した文字列を返す。
		 * @param o	任意のオブジェクト
		 * @return	上記のオブジェクトから生成した文字列。
		 */
		abstract public String cnv(E o);
	}
	
	private Migemo migemo;
	private Sen sen;
	private StringConverter<E> cnv;
	
	/**
	 * コンストラクタ
	 * @param migemo	日本語migemoオブジェクト nullを渡すと利用しない。
	 * @param sen	形態素解析オブジェクト nullを渡すと利用しない。
	 * @param cnv	Eの文字列化オブジェクト
	 */
	public ListSearch(Migemo migemo, Sen sen, ListSearch.StringConverter<E> cnv) {
		this.migemo = migemo;
		this.sen = sen;
		this.cnv = cnv;
	}

	/**
	 * 連続した ListSearch.find() で同じ結果を得られる場合に2回目以降の結果を高速に得る処理を有効にするか設定する。
	 * 有効にする場合、初回検索時に検索対象リストの状態を変化させることは Undefined Behavior になる。
	 * @param isEnableLastSearchCache
	 */
	public void setEnableLastSearchCache(final boolean isEnableLastSearchCache)
	{
		this.isEnableLastSearchCache = isEnableLastSearchCache;
	}
	
	/**
	 * リスト内に含まれる文字列について、バックグランドで形態素解析を行う。
	 * 形態素解析の結果は専用のキャッシュに保持され、後により高速に find 結果を得られる。
	 * @param list	検索対象のリスト
	 */
	public void analyzeBackground(final List<E> list) {
		senBackgroundAnalyzer.analyze(list, cnv);
	}
	
	/**
	 * リストを走査して入力文字列を検索。
	 * @param inputRomaji	検索文字列。ローマ字入力の状態。
	 * @param list	検索対象リスト
	 * @param startIndex	検索開始インデクス
	 * @param skipFirst	検索開始インデクスの要素を検索しない
	 * @param direction	1 の場合は次方向（リストの終端の次は先頭）、-1 の場合は前方向（リストの先頭の前は終端）
	 * @return	見つかった場合は、リストインデクス、マッチ開始位置、マッチ終了位置の配列、見つからない場合は null。
	 */
	public int[] find(final String inputRomaji, final List<E> list, final int startIndex, final boolean skipFirst, final int direction)
	{
		Log.ut_start(inputRomaji, "...", startIndex, skipFirst, direction);
		
		// The shared analysis cache must hold more entries than the list. analyzeBackground raises
		// its limit to 1.5 times the list size through Sen.updateAnalyzeCacheSize.
		assert Sen.analyzeCache.getLimit() > list.size();
		
		// Both searchers take the new input before the cache check, so their state follows this
		// input even when a cached result is returned.
		if (migemo != null) {
			migemo.setInputRomaji(inputRomaji);
		}
		if (sen != null) {
			sen.setInputRomaji(inputRomaji);
		}

		LastSearch currentSearch = new LastSearch(inputRomaji, list, startIndex, skipFirst, direction);
		
		// The cached array itself is returned, so callers must not modify it.
		if (isEnableLastSearchCache && currentSearch.willGetSameResult(lastSearch)) {
			return lastSearch.result;
		}
		
		// Visits every index exactly once, wrapping at either end of the list.
		ListIterator ite = new ListIterator(list.size(), startIndex, skipFirst, direction);
		int[] find = null;
		while (ite.hasNext()) {
			int i = ite.next();
			// Migemo is tried before Sen for each element (see foundIn below).
			find = foundIn(cnv.cnv(list.get(i)));
			if (find != null) {
				// Layout is {list index, match start, match end}, e.g. {3, 0, 2} for a match over
				// the first two characters of element 3.
				find = new int[] {i, find[0], find[1]};
				break;
			}
		}
		// A null result is cached too; willGetSameResult relies on it for its prefix rule.
		lastSearch = currentSearch;
		lastSearch.result = find;
		
		return find;
	}
	
	//------------------------------------------------------------
	
	private static class LastSearch {
		/** 入力文字列 */
		String inputRomaji;
		/** リストのオブジェクトID (オブジェクトの同一性確認のため) */
		String listObjectId;
		/** リストサイズ */
		int listSize;
		/** 検索開始インデクス */
		int startIndex;
		/** 検索開始インデクスの要素を検索しない */
		boolean skipFirst;
		/** 検索方向 1 の場合は次方向（リストの終端の次は先頭）、-1 の場合は前方向（リストの先頭の前は終端） */
		int direction;
		/** 検索結果 リストインデクス、マッチ開始位置、マッチ終了位置 */
		int[] result;
		/**
		 * Only the list's identity and size are recorded, not its contents. A list changed in
		 * place without changing its size still counts as the same search.
		 */
		public LastSearch(String inputRomaji, List<?> list, int startIndex, boolean skipFirst, int direction)
		{
			this.inputRomaji = inputRomaji;
			this.listObjectId = ObjectUtils.identityToString(list);
			this.listSize = list.size();
			this.startIndex = startIndex;
			this.skipFirst = skipFirst;
			this.direction = direction;
		}
		/** 最後の検索結果と次の検索結果が同じになるか判定 */
		public boolean willGetSameResult(LastSearch old)
		{
			if (old == null) {
				return false;
			}
			if (this.direction != old.direction) { // 先頭→終端の順 と 終端→先頭の順では同じ検索結果にはならない。
				return false;
			}
			// identityToString compares object identity, so an equal but distinct list never
			// reuses the result.
			if (!this.listObjectId.equals(old.listObjectId)) {
				return false;
			}
			if (this.listSize != old.listSize) {
				return false;
			}
			if (skipFirst != old.skipFirst) {
				return false;
			}
			if (this.startIndex != old.startIndex) {
				return false;
			}
			if (inputRomaji.equals(old.inputRomaji)) {
				return true;
			}
			// Example: if "ka" found nothing, "kan" with the same list and start also finds
			// nothing, and no scan is made.
			if (this.inputRomaji.startsWith(old.inputRomaji) && old.inputRomaji.length() > 1) {
				if (old.result == null) { // 不一致
					// 前回と今回の inputRomaji が startsWith の関係になっている。
					// 前回の inputRomaji (2文字以上) で不一致だった場合、文字が追加されても不一致になる。
					return true;
				}
			}
			return false;
		}
	}
	/** 前回の検索条件と検索結果。 */
	private LastSearch lastSearch;

	private boolean isEnableLastSearchCache = false;

	//------------------------------------------------------------
	
	/**
	 * 文字列リストの順序。endを超える分は先頭からの連続とする。
	 * listSize=10, start=8, direction=1 の初期化に対して、next で以下の indexバリエーションを生成。
	 * [8,9,0,1,...,7]
	 */
	private static class ListIterator {
		private int size;	// リストサイズ
		private int startIndex;	// list要素の基準位置
		private int direction;  // 1 or -1
		private int i;
		private int loopCount = 0;
		/**
		 * コンストラクタ。
		 * @param size	リストサイズ
		 * @param startIndex	list要素の基準位置
		 * @param skipFirst	startIndex の要素を飛ばす
		 * @param direction 1 の場合は次方向、-1 の場合は前方向
		 */
		public ListIterator(int size, int startIndex, boolean skipFirst, int direction)
		{
			assert size >= 0;
			assert direction == -1 || direction == 1;
			
			// The start is clamped to 0..size. A start equal to size then wraps to 0 below; e.g.
			// size=10, start=12 becomes 10, then 0.
			startIndex = Math.max(0, startIndex);
			startIndex = Math.min(size, startIndex);
			
			// With direction -1 and start 0, skipping the first element gives -1, which wraps to 9
			// for size 10.
			if (skipFirst) {
				startIndex += direction;
			}
			startIndex = correctListIndex(size, startIndex);
			
			this.size = size;
			this.startIndex = startIndex;
			this.direction = direction;
			i = startIndex;
			loopCount = 0;
		}
		/** 次の要素があるか */
		public boolean hasNext()
		{
			// An empty list yields nothing. Otherwise the first call always returns true, because
			// loopCount is still 0.
			if (size == 0) {
				return false;
			}
			// Iteration ends when the index comes back to the start after at least one step.
			if (loopCount != 0 && i == startIndex) {
				return false;
			}
			return true;
		}
		/** 次の要素への index を返す。 */
		public int next()
		{
			if (!hasNext()) {
				throw new IllegalStateException("not hasNext");
			}
			int ret = i;
			
			loopCount++;
			i += direction;
			i = correctListIndex(size, i);
			
			return ret;
		}
		/**
		 * リスト最後尾の次は先頭、先頭の前は最後尾になるように補正する感じの関数。
		 * @param listSize	リストサイズ
		 * @param i	補正前のインデクス
		 * @return	補正後のインデクス
		 */
		private int correctListIndex(final int listSize, final int i)
		{
			// Only corrects a single step out of range. Callers clamp the start first and then
			// move by ±1.
			if (i >= listSize) {
				return 0;
			} else if (i < 0) {
				return listSize - 1;
			} else {
				return i;
			}
		}
	}
	
	//------------------------------------------------------------

	private int[] foundIn(String fileText) {
		
		// Migemo takes priority. Sen's positions are used only when Migemo finds no match.
		if (migemo != null) {
			int[] find = migemo.foundIn(fileText);
			if (find != null) {
				return find;
			}
		}
		
		if (sen != null) {
			int[] find = sen.foundIn(fileText);
			if (find != null) {
				return find;
			}
		}

		return null;
	}
	
	//------------------------------------------------------------
	/** 処理負荷が高い形態素解析をバックグランドで行う機能 */
	private SenBackgroundAnalyzer senBackgroundAnalyzer = new SenBackgroundAnalyzer();

}
