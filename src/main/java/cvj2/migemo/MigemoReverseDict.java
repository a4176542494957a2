/*
 * Builds a reverse index from each word in the Migemo dictionary files to the set of its katakana
 * readings, held by one eagerly created instance. initialize must run exactly once before find, as
 * the asserts check. find then hands out read-only views of the stored sets.
 */
package cvj2.migemo;

import cvj2.util.CnvHira2Kata;
import cvj2.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Migemoの変換辞書を漢字から読みの参照として扱うクラス。
 * シングルトン。
 */
public class MigemoReverseDict {

	/**
	 * シングルトンのインスタンスを取得。
	 */
	public static MigemoReverseDict instance()
	{
		return instance;
	}
	/**
	 * 漢字の読み（カタカナ）一覧を取得する。initialize で辞書ファイルの読み込み処理が行われている必要がある。
	 * 登録されていない漢字の場合は null
	 */
	public Set<String> find(String kanji)
	{
		assert dict != null;
		if (dict.containsKey(kanji) == false) {
			return null;
		}
		return Collections.unmodifiableSet(dict.get(kanji));
	}

	public void initialize() throws IOException
	{
		Log.start();
		assert dict == null;
		dict = new HashMap<String, HashSet<String>>();
		// Both files fill one map, so readings from the additional file merge into the sets built
		// from the main file.
		load(new File(System.getProperty("user.dir"), "lib/migemo-dict"));
		load(new File(System.getProperty("user.dir"), "lib/migemo-dict-add"));
		
		add("\uff5e", "\u30fc");
	}
	
	private MigemoReverseDict()
	{
	}
	
	private void load(final File file) throws IOException
	{
		Log.start(file);
		
		// Each line is tab-separated, with the reading first and its words after it. For example,
		// a reading かんじ followed by 漢字 and 感じ maps each of the two words to {カンジ}.
		List<String> lines = FileUtils.readLines(file, "JISAutoDetect");
		for (String line : lines) {
			
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith(";")) {
				continue;
			}
			String[] spl = line.split("\t");
			if (spl.length < 2) {
				continue;
			}
			
			for (int i = 1; i < spl.length; i++) {
				// One reading is registered under every word on the line, and a duplicate reading
				// for the same word collapses in the set.
				add(spl[i], spl[0]);
			}
		}
		
	}

	private void add(String kanji, String yomi)
	{
		yomi = CnvHira2Kata.cnv(yomi);
		// A reading that still holds any non-katakana character after conversion is dropped.
		if (isAllKatakana(yomi) == false) {
			return;
		}

		HashSet<String> list = dict.get(kanji);
		if (list == null) {
			list = new HashSet<String>();
			dict.put(kanji, list);
		}
		list.add(yomi);
	}

	/** 引数文字列が全てカタカナか判定 */
	private boolean isAllKatakana(String s)
	{
		for (int i = 0; i < s.length(); i++) {
			if (Character.UnicodeBlock.of(s.charAt(i)) != Character.UnicodeBlock.KATAKANA) {
				return false;
			}
		}
		return true;
	}

	private static MigemoReverseDict instance = new MigemoReverseDict();
	private HashMap<String, HashSet<String>> dict;
}
