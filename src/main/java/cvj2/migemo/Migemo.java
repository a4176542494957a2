/*
 * Turns a romaji query into a Japanese regular expression with the static dictionary lookup of the
 * org.monazilla Migemo library, then finds the first match of that expression in a text. The
 * static initialize must load both dictionary files before any instance is built, which the
 * constructor asserts. After that, setInputRomaji compiles the pattern that each later foundIn
 * call reuses. With ignoreHiraKata, the pattern and the searched text go through the same
 * hiragana-to-katakana conversion, so either script matches the other.
 */
package cvj2.migemo;

import cvj2.util.CnvHira2Kata;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日本語migemo機能
 */
public class Migemo implements Searcher {

	/** 初期化完了 */
	private static boolean initialized = false;
	/** 接頭辞一致検索を示す先頭文字列 - 先頭の「/」を取り除いた後の検索文字列を接頭辞とみなして前方一致 */
	private static String prefixMatchString = "/";
	/** ひらがなカタカナを同一文字とみなすか、つまりひらがなをカタカナに変換して比較するか */
	private boolean ignoreHiraKata;
	/** 接頭辞一致検索モードを有効にする */
	private boolean enablePrefixMatch;
	/** 入力された日本語ローマ字文字列 */
	private String inputRomaji;
	/** 検索用の正規表現 */
	private Pattern regex = Pattern.compile("^$");
	
	public static void initialize() throws IOException
	{
		// Repeated calls return at once. If a load throws, initialized stays false, so a later
		// call tries both files again.
		if (initialized) {
			return;
		}
		loadDic(new File(System.getProperty("user.dir"), "lib/migemo-dict"), null);
		// The additional dictionary is read with the explicit MS932 encoding, while the main one
		// is passed no encoding.
		loadDic(new File(System.getProperty("user.dir"), "lib/migemo-dict-add"), "MS932");
		initialized = true;
	}
	
	private static void loadDic(File file, String encode) throws IOException
	{
		if (encode != null) {
			if (org.monazilla.migemo.Migemo.loadDictionary(file, encode) == false) {
				throw new IOException("Migemo dictionary load error: " + file);
			}
		} else {
			if (org.monazilla.migemo.Migemo.loadDictionary(file) == false) {
				throw new IOException("Migemo dictionary load error: " + file);
			}
		}
	}

	/**
	 * コンストラクタ
	 * @param ignoreHiraKata	ひらがなカタカナを同一文字とみなすか、つまりひらがなをカタカナに変換して比較するか
	 * @param enablePrefixMatch	接頭辞一致検索モードを有効にする
	 */
	public Migemo(boolean ignoreHiraKata, boolean enablePrefixMatch)
	{
		assert initialized;
		this.ignoreHiraKata = ignoreHiraKata;
		this.enablePrefixMatch = enablePrefixMatch;
	}
	
	/**
	 * 検索文字列をセットして、検索用の正規表現を作る。
	 * @param inputRomaji	ローマ字入力
	 */
	@Override
	public void setInputRomaji(String inputRomaji)
	{
		this.inputRomaji = inputRomaji;
		// Matching ignores case, and UNICODE_CASE extends that to non-ASCII letters.
		regex = Pattern.compile(getMigemoStr(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	/**
	 * マッチさせるための日本語正規表現 - つまり、入力された日本語ローマ字がマッチする日本語正規表現を作る。
	 * @return	入力された日本語ローマ字文字列がマッチする日本語正規表現文字列
	 */
	public String getMigemoStr()
	{
		if (inputRomaji.isEmpty()) {
			return "^$";
		}
		// In prefix mode, a query made of only the slash gives the anchored empty pattern instead
		// of looking up an empty string, and foundIn returns null for it anyway.
		if (enablePrefixMatch && inputRomaji.equals(prefixMatchString)) {
			return "^$";
		}
		if (enablePrefixMatch && inputRomaji.startsWith(prefixMatchString)) {
			// For example, "/kan" looks up "kan" and wraps the result as ^(...), so only a match
			// at the start of the text counts.
			return cnvSearchStr("^(" + org.monazilla.migemo.Migemo.lookup(inputRomaji.substring(prefixMatchString.length())) + ")");
		}
		return cnvSearchStr(org.monazilla.migemo.Migemo.lookup(inputRomaji));
	}
	
	/**
	 * 渡された日本語文字列からマッチさせるための文字列を作る。つまり、ひらがなカタカナを同一文字とみなすように変換する。
	 * @param str	変換前の日本語文字列
	 * @return	変換後の日本語文字列
	 */
	private String cnvSearchStr(String str) {
		if (ignoreHiraKata) {
			str = CnvHira2Kata.cnv(str);
		}
		return str;
	}

	/**
	 * 対象文字列の中で、マッチする開始位置と終了位置を取得。
	 * @param fileText	検索対象文字列
	 * @return	一致開始位置と一致終了位置。一致しない場合は null。
	 */
	@Override
	public int[] foundIn(String fileText) {

		if (fileText.length() == 0) {
			return null;
		}
		if (enablePrefixMatch && inputRomaji.equals(prefixMatchString)) {
			return null;
		}
		
		// The text gets the same conversion as the pattern, so the returned start and end are
		// offsets in the converted text.
		Matcher m = regex.matcher(cnvSearchStr(fileText));
		if (m.find() == false) {
			
			return null;
		}

		return new int[] {m.start(), m.end()};
	}
}
