/*
 * Holds one text's analysis as an ordered list of elements, each with start and end offsets and
 * its katakana reading candidates, and searches a katakana query across them. find tries each
 * element as the start of a match. findElm and findElmStr test each candidate, and when only the
 * candidate's tail fits the query's head, they pass the remainder to startsElm and startsElmStr.
 * Those two consume whole candidates of the following elements until the query is used up.
 * Returned positions are always element bounds: the start of the first element and the end of the
 * last one touched.
 */
package cvj2.migemo;

import cvj2.util.CnvHira2Kata;
import cvj2.util.DelimString;
import cvj2.util.SizeCountable;
import cvj2.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 形態素解析結果が表す文字列。
 *
 * 元文字列の示す位置を継続して保持する。
 * 同一文字列（複数文字に渡る解析結果）に対して、複数の解析候補がある場合は、
 * List.get(n) で   start, end, {解析候補1,解析候補2,...} に分かれて保持。
 * 解析候補のひらがなはカタカナに変換して保持。
 *
 */
public class SenString implements SizeCountable {
	
	private final boolean DEBUG = false;

	@Override public long getObjectBytes() {
		return Util.getObjectBytes(orgString) + Util.getObjectBytes(list);
	}
	
	private class Element implements SizeCountable {
		public int start;
		public int end;
		public List<String> strs;

		public String toString() {
			return new StringBuilder(20).append(start).append(',').append(end).append(strs).toString();
		}
		public String toSimpleString() {
			if (strs.size() == 1) {
				return strs.get(0);
			} else {
				return new StringBuilder().append(strs).toString();
			}
		}

		@Override
		public long getObjectBytes() {
			// Counts the two int fields at four bytes each, plus the candidate strings.
			return 4 + 4
				+ Util.getObjectBytesStringCollection(strs);
		}
	}
	private String orgString;
	private List<Element> list = new ArrayList<Element>();
	
	public SenString(String orgString) {
		this.orgString = orgString;
	}
	public String getOrgString() {
		return orgString;
	}
	/**
	 * 解析結果の要素数
	 * @return	要素数
	 */
	public int getElementSize() {
		return list.size();
	}
	
	public void append(int start, int end, List<String> strs) {
		Element elm = new Element();
		
		elm.start = start;
		elm.end = end;
		
		// Candidates are copied into a new list with hiragana turned into katakana, so later
		// matching compares katakana with katakana.
		ArrayList<String> strs2 = new ArrayList<String>();
		for (String s : strs) {
			strs2.add(CnvHira2Kata.cnv(s));
		}
		elm.strs = strs2;
		
		list.add(elm);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Element elm : list) {
			sb.append(elm);
		}
		return sb.toString();
	}
	
	public String toSimpleString(String delim) {
		DelimString str = new DelimString(delim);
		for (Element elm : list) {
			str.append(elm.toSimpleString());
		}
		return str.toString();
	}
	
	/**
	 * 渡された文字列に一致する範囲の開始位置と終了位置を返す。
	 * startElm 以降の要素からリスト末尾まで検索。つまり、startElm が大きいほど検索速度は速くなる。
	 * @param katakana	カタカナ文字列
	 * @param startElm	SenString 内検索要素開始位置
	 * @return	一致した開始位置と終了位置。見つからなければ null。
	 */
	public int[] find(String katakana, int startElm)
	{
		// An empty query returns null here, before the helpers, whose asserts require a non-empty
		// string.
		if (katakana.isEmpty()) {
			return null;
		}
		int[] ret;
		// Search begins at startElm, so earlier elements can neither start a match nor take part
		// in one, since matches only extend forward.
		for (int i = startElm; i < list.size(); i++) {
			ret = findElm(katakana, i, list.get(i));
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}
	public int[] find(String katakana)
	{
		if (katakana.isEmpty()) {
			return null;
		}
		int[] ret;
		for (int i = 0; i < list.size(); i++) {
			ret = findElm(katakana, i, list.get(i));
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	/**
	 * 渡された文字列に前方一致する開始位置と終了位置を返す。
	 * @param katakana	カタカナ文字列
	 * @return	前方一致した開始位置と終了位置。見つからなければ null。
	 */
	public int[] startsWith(String katakana)
	{
		if (katakana.isEmpty()) {
			return null;
		}
		if (list.size() <= 0) {
			return null;
		}
		// Only element 0 may start a prefix match.
		return startsElm(katakana, 0, list.get(0));
	}
	
	/**
	 * Element要素内の各解析候補について、渡されたカタカナに一致する位置を返す。
	 * 一致が要素内で完結しない場合は、後続の要素に跨って一致するか判定する。
	 * @param katakana		カタカナ文字列
	 * @param searchElm		SenString 内検索要素位置
	 * @param matchStartElm	カタカナに一致する文字列の開始要素
	 * @return				見つかった位置を表す配列。見つからなければ null。
	 */
	private int[] findElm(String katakana, int searchElm, Element matchStartElm)
	{
		assert katakana.length() > 0;
		
		Element elm = list.get(searchElm);
		for (int i = 0; i < elm.strs.size(); i++) {
			int[] find = findElmStr(katakana, elm.strs.get(i), searchElm, matchStartElm);
			if (find != null) {
				return find;
			}
		}
		return null;
	}
	
	/**
	 * Element要素内について、渡されたカタカナに前方一致しているか判定する。
	 * @param katakana		カタカナ文字列
	 * @param searchElm		SenString 内検索要素位置
	 * @param matchStartElm	カタカナに一致する文字列の開始要素
	 * @return				見つかった位置を表す配列。見つからなければ null。
	 */
	private int[] startsElm(String katakana, int searchElm, Element matchStartElm)
	{
		assert katakana.length() > 0;
		
		Element elm = list.get(searchElm);
		for (int i = 0; i < elm.strs.size(); i++) {
			int[] find = startsElmStr(katakana, elm.strs.get(i), searchElm, matchStartElm);
			if (find != null) {
				return find;
			}
		}
		return null;
	}

	/**
	 * Element要素内の文字列について、渡されたカタカナに一致する位置を返す。
	 * 文字列の末尾がカタカナの先頭部分と一致する場合は、残りを後続の要素で前方一致判定する。
	 * @param katakana		カタカナ文字列
	 * @param elmStr		Element要素内の文字列
	 * @param searchElm		SenString 内検索要素位置
	 * @param matchStartElm	カタカナに一致する文字列の開始要素
	 * @return				見つかった位置を表す配列。見つからなければ null。
	 */
	private int[] findElmStr(String katakana, String elmStr, int searchElm, Element matchStartElm)
	{
		assert katakana.length() > 0;
		
		Element elm = list.get(searchElm);
		
		// When one candidate holds the whole query, the match covers just this element.
		if (elmStr.contains(katakana)) {
			return new int[] {matchStartElm.start, elm.end};
		} else if (elmStr.indexOf(katakana.charAt(0)) < 0) {
			return null;
		} else {
			if (searchElm >= list.size() - 1) {
				return null;
			}
		}
		
		// Tries the longest query head that the candidate ends with, then matches the rest from
		// the next element. For example, with elements [0,2 カン] and [2,4 ジ] and the query ンジ, the
		// head ン ends カン, startsElm matches ジ in element 1, and the result is [0,4].
		for (int i = 0; i < katakana.length(); i++) {
			String searchStr = katakana.substring(0, katakana.length() - i);
			assert searchStr.length() > 0;
			if (elmStr.endsWith(searchStr)) {
				int[] find = startsElm(katakana.substring(searchStr.length()), searchElm + 1, matchStartElm);
				if (find != null) {
					return find;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Element要素内の文字列について、渡されたカタカナに前方一致しているか判定する。
	 * @param katakana		カタカナ文字列
	 * @param elmStr		Element要素内の文字列
	 * @param searchElm		SenString 内検索要素位置
	 * @param matchStartElm	カタカナに一致する文字列の開始要素
	 * @return				見つかった位置を表す配列。見つからなければ null。
	 */
	private int[] startsElmStr(String katakana, String elmStr, int searchElm, Element matchStartElm)
	{
		assert katakana.length() > 0;
		
		Element elm = list.get(searchElm);
		
		// The remainder may end inside this candidate: a remainder ジ against the candidate ジョウ
		// still matches and ends at this element.
		if (elmStr.startsWith(katakana)) {
			return new int[] {matchStartElm.start, elm.end};
		} else if (katakana.startsWith(elmStr)) {
			if (searchElm >= list.size() - 1) {
				return null;
			}
		} else {
			return null;
		}
		
		int[] find = startsElm(katakana.substring(elmStr.length()), searchElm + 1, matchStartElm);
		if (find != null) {
			return find;
		}
		
		return null;
	}
	
}
