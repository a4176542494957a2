package cvj2.migemo;

/**
 * 1つの文字列を検索するインタフェース。
 */
public interface Searcher {

	/**
	 * 検索文字列（ローマ字入力）を指定
	 * @param inputRomaji
	 */
	void setInputRomaji(String inputRomaji);
	
	/**
	 * 対象文字列に対して、setInputRomaji メソッドで指定された検索文字列を検索する。
	 * @param fileText	検索対象文字列
	 * @return	一致開始位置と一致終了位置。一致しない場合は null。
	 */
	int[] foundIn(String fileText);
}
