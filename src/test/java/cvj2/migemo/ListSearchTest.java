/*
 * Checks ListSearch on six fixed names, built with Migemo and Sen as in the list panel. Both
 * dictionaries load once per class, before any test runs.
 */
package cvj2.migemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** ファイル一覧のローマ字インクリメンタル検索 (ListPanel と同じ組み立て) */
public class ListSearchTest {
	private static final List<String> NAMES = Arrays.asList(
			"readme.txt", "冒険の書.zip", "ねこまんが.jpg", "ネコ日記.png", "夏休み", "さくらnote");

	private ListSearch<String> search;

	@BeforeClass
	public static void loadDictionaries() throws Exception {
		// Both dictionaries must be loaded before the first search is built.
		Migemo.initialize();
		MigemoReverseDict.instance().initialize();
	}

	/**
	 * Builds the search on first use. JUnit makes a new test instance for each method, so the
	 * search and its last-search cache live for one test only.
	 */
	private int[] find(String romaji, int start, boolean skipFirst, int direction) {
		if (search == null) {
			// The last argument maps each element to its searched text, which for strings is the
			// string itself.
			search = new ListSearch<String>(new Migemo(true, true), new Sen(true), s -> s);
			search.setEnableLastSearchCache(true);
		}
		return search.find(romaji, NAMES, start, skipFirst, direction);
	}

	@Test
	public void movesToMatchingNamesByRomaji() {
		// 辞書の単語(漢字)
		assertArrayEquals(new int[] {1, 0, 2}, find("bouken", 0, false, 1));
		// ひらがな、カタカナ、Latin
		assertArrayEquals(new int[] {2, 0, 2}, find("neko", 0, false, 1));
		// Latin text inside a mixed name also matches.
		assertEquals(5, find("note", 0, false, 1)[0]);
		// 形態素解析の読み (辞書にない 夏休み)
		assertEquals(4, find("natuyasumi", 0, false, 1)[0]);
		// When no name matches, the result is null.
		assertNull(find("zzz", 0, false, 1));
	}

	@Test
	public void nextAndPreviousMatchWrapAround() {
		// With skipFirst, the match at the start is passed over. From 3 forward the search wraps
		// to 2, and from 2 backward it wraps to 3.
		assertEquals(3, find("neko", 2, true, 1)[0]);
		assertEquals(2, find("neko", 3, true, 1)[0]);
		assertEquals(3, find("neko", 2, true, -1)[0]);
	}

	@Test
	public void slashMatchesFromTheStartOfTheName() {
		assertEquals(0, find("re", 0, false, 1)[0]);
		// A leading slash anchors the match to the start of the name, and こ appears only inside a
		// name.
		assertNull(find("/ko", 0, false, 1));
		// Without skipFirst, the start index itself can match.
		assertEquals(3, find("/neko", 3, false, 1)[0]);
		// A slash alone matches nothing.
		assertNull(find("/", 0, false, 1));
	}
}
