/*
 * Checks the romaji-to-katakana rules of CnvRomaji2Kata and the hiragana mapping of CnvHira2Kata
 * with static cnv calls.
 */
package cvj2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** ローマ字からカタカナへの変換規則 */
public class CnvRomaji2KataTest {

	@Test
	public void syllablesAndCombinations() {
		assertEquals("カンジ", CnvRomaji2Kata.cnv("kanji"));
		// Here "nn" gives ン and "sha" gives シャ.
		assertEquals("シャシン", CnvRomaji2Kata.cnv("shashinn"));
		// Both "ch" and "ty" give チャ.
		assertEquals("チャチャ", CnvRomaji2Kata.cnv("chatya"));
		// Upper-case input is accepted.
		assertEquals("ファイル", CnvRomaji2Kata.cnv("FAIRU"));
	}

	@Test
	public void doubleConsonantNAndLongVowel() {
		assertEquals("キッテ", CnvRomaji2Kata.cnv("kitte"));
		assertEquals("オンナ", CnvRomaji2Kata.cnv("onna"));
		// A hyphen gives the long mark ー.
		assertEquals("ラーメン", CnvRomaji2Kata.cnv("ra-menn"));
	}

	@Test
	public void trailingLettersAreDropped() {
		// A consonant left incomplete at the end is dropped.
		assertEquals("ネ", CnvRomaji2Kata.cnv("nek"));
		// 末尾の n と ny はまだンにしない
		assertEquals("ホ", CnvRomaji2Kata.cnv("hon"));
		assertEquals("ホ", CnvRomaji2Kata.cnv("hony"));
	}

	@Test
	public void hiraganaBecomesKatakanaOneForOne() {
		// Katakana and punctuation pass through unchanged, and ゔ becomes ヴ.
		assertEquals("ネコトネコ、ヴ", CnvHira2Kata.cnv("ねことネコ、ゔ"));
	}
}
