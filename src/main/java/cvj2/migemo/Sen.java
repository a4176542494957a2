/*
 * Searches a text for a romaji query by its readings. The Sen tagger splits the text into tokens,
 * each token gets a list of katakana readings, and the query, converted to katakana, is matched
 * against those readings through SenString. Results are kept in a static size-limited cache keyed
 * by the original text, which every Sen instance and the background analyzer share. The static
 * useMigemoDictType decides how MigemoReverseDict readings are used: added to tokens the tagger
 * could read, used only for tokens it could not read, or never used.
 */
package cvj2.migemo;

import cvj2.util.CacheMap;
import cvj2.util.CnvRomaji2Kata;
import cvj2.util.CnvZenHan;
import cvj2.util.Log;
import cvj2.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.java.sen.SenFactory;
import net.java.sen.StringTagger;
import net.java.sen.dictionary.Token;

/**
 * 形態素解析機能。
 *
 * 以下の独自拡張機能を提供する。
 * ・漢字の読み一覧をmigemo-dictを利用して確認。
 * ・形態素解析の結果は設定により自由な区切文字で出力。
 *
 */
public class Sen implements Searcher {

	/** 漢字の読みを取得する度にMigemoReverseDictを参照する指定 */
	public enum MigemoDictUseType {
		/** しない */ NONE("使用しない"),
		/** 解析できなかった場合のみ */ ONLY_FAIL("解析できなかった漢字のみ"),
		/** 常に */ ALL("一致する漢字全て"),
		;
		@Override
		public String toString() {
			return name;
		}
		private MigemoDictUseType(String name)
		{
			this.name = name;
		}
		private String name;
	}

	/**
	 * 時間の掛かる形態素解析の文字列と解析結果のキャッシュ。
	 * new Sen インスタンスやSenBackgroundAnalyzer インスタンスなど、各種インスタンスを削除しても解析結果を再利用できる。
	 * Sen.clearAnalyzeCache を呼び出さない限り解放されない。
	 */
	static CacheMap<String, SenString> analyzeCache = new CacheMap<String, SenString>(1000);
	
	/**
	 * analyzeCache のキャッシュ要素数を変更する。
	 * @param listSize	analyze される List の要素数/リストサイズ
	 */
	public static void updateAnalyzeCacheSize(int listSize)
	{
		// The compound assignment truncates back to int, so 1001 becomes 1501. Because a value at
		// or below the current limit returns early, the limit only ever grows.
		listSize *= 1.5;
		
		if (analyzeCache.getLimit() >= listSize) {
			return;
		}

		analyzeCache.setLimit(listSize);
	}

	/**
	 * analyzeCache の全登録データを削除する。
	 */
	public static void clearAnalyzeCache()
	{
		analyzeCache.clear();
	}
	
	/**
	 * 形態素解析の解析データなど全データを保持しているキャッシュによる消費しているメモリサイズを取得する。
	 * @return	メモリバイト数
	 */
	public static long getCacheObjectsBytes()
	{
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<SenString> vals = new ArrayList<SenString>();
		// Every key and value is copied out of the cache so the two lists can be measured.
		analyzeCache.getAll(keys, vals);
		
		return Util.getObjectBytesStringCollection(keys)
				+ Util.getObjectBytes(vals);
	}
	
	private StringTagger tagger;
	private String inputKatakana;
	public static MigemoDictUseType useMigemoDictType = MigemoDictUseType.ALL;
	/** 接頭辞一致検索を示す先頭文字列 - 先頭の「/」を取り除いた後の検索文字列を接頭辞とみなして前方一致 */
	private static String prefixMatchString = "/";
	/** 接頭辞一致検索モードを有効にする */
	private boolean enablePrefixMatch;
	
	/**
	 * @param enablePrefixMatch	接頭辞一致検索モードを有効にする
	 */
	public Sen(boolean enablePrefixMatch)
	{
		this.enablePrefixMatch = enablePrefixMatch;
		tagger = SenFactory.getStringTagger(null);
	}
	
	/**
	 * 検索文字列をセットして、カタカナに変換して保持する。
	 * @param inputRomaji	ローマ字入力
	 */
	@Override
	public void setInputRomaji(String inputRomaji)
	{
		inputKatakana = CnvRomaji2Kata.cnv(inputRomaji);
	}
	
	public SenString analyze(String string)
	{
		// A cache hit skips tagging entirely. The key is the text as given, not the converted
		// text.
		SenString ss = analyzeCache.get(string);
		if (ss != null) {
			return ss;
		}
		
		List<Token> list = null;
		try {
			// The token start and end offsets recorded below refer to this converted text.
			list = tagger.analyze(CnvZenHan.cnvZen2HanAlnum(string), new ArrayList<Token>());
		} catch (IOException e) {
			Log.e(e);
			// Only the exception message is carried into the unchecked wrapper.
			throw new RuntimeException(e.getMessage());
		}
		
		ss = new SenString(string);
		for (Token token : list) {
			if (token.getMorpheme().getReadings().size() > 0) { // 有効な解析結果があればその読みを使う
				ss.append(token.getStart()
						, token.end()
						, tryAnotherYomi(token.getSurface(), token.getMorpheme().getReadings()));
			} else {
				ss.append(token.getStart()
						, token.end()
						, cnvByMigemo(token.getSurface()));
			}
			//TODO 漢字が含まれない場合、他の読み変換の試行処理をスキップできると良い
		}
		
		// A text is stored only after all its tokens are appended, so the cache never holds a
		// partial result.
		analyzeCache.put(string, ss);
		
		return ss;
	}
	
	/**
	 * 渡されたmigemo-dictとの一致漢字を漢字から読みへ変換する。migemo-dictとの一致漢字が無い場合はそのまま。
	 * migemo-dictとの一致漢字の読みは、設定により、一致する全ての読みを含んだり含まなかったりの制御。
	 * @param kanji	変換前の文字列
	 * @return	読みの一覧
	 */
	private List<String> cnvByMigemo(String kanji)
	{
		ArrayList<String> ret = new ArrayList<String>();
		// With NONE, or when the dictionary has no entry, the surface form itself is the single
		// candidate, so it can still match literally.
		if (useMigemoDictType == MigemoDictUseType.NONE) {
			ret.add(kanji);
			return ret;
		}
		Set<String> yomi = MigemoReverseDict.instance().find(kanji);
		if (yomi == null) {
			ret.add(kanji);
			return ret;
		}
		ret.addAll(yomi);
		return ret;
	}
	
	/**
	 * 形態素解析の読みに、migemo辞書から得た読みをマージする。
	 * @param kaiseki	形態素解析の読み
	 * @return	マージ結果
	 */
	private List<String> tryAnotherYomi(String kanji, List<String> kaiseki)
	{
		// Only ALL merges readings. With ONLY_FAIL, the tagger's readings are used alone. The set
		// removes duplicates: a tagger reading A plus dictionary readings {A, B} gives two
		// entries, in no fixed order.
		if (useMigemoDictType != MigemoDictUseType.ALL) {
			return kaiseki;
		}
		Set<String> yomi = MigemoReverseDict.instance().find(kanji);
		if (yomi == null) {
			return kaiseki;
		}
		HashSet<String> ret = new HashSet<String>();
		ret.addAll(kaiseki);
		ret.addAll(yomi);
		return new ArrayList<String>(ret);
	}

	@Override
	public int[] foundIn(String fileText) {

		if (fileText.length() == 0) {
			return null;
		}
		// In prefix mode, a query of just the slash matches nothing, as it does in Migemo.
		if (enablePrefixMatch && inputKatakana.equals(prefixMatchString)) {
			return null;
		}
		
		SenString ss = analyze(fileText);

		// In prefix mode, the rest of the query after the slash must match from the first token.
		// Otherwise a match may begin at any token.
		if (enablePrefixMatch && inputKatakana.startsWith(prefixMatchString)) {
			return ss.startsWith(inputKatakana.substring(prefixMatchString.length()));
		} else {
			return ss.find(inputKatakana);
		}
	}
}
