/*
 * Converts romaji text to katakana by greedy longest-match lookup in a table built lazily from
 * tbl. cnv lowercases the input and tries up to four characters at each position. When no table
 * key matches, it falls back to rules for the long-vowel dash, a lone n and doubled consonants.
 * Two static flags, shared by all callers, control whether trailing ASCII letters are stripped
 * from the result and whether a final n or ny is left unconverted.
 */
package cvj2.util;

import java.util.HashMap;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

/** 
 * ローマ字(romaji)をカタカナ(kata)に変換するツール
 * 長音(-)は"ー"にします
 * @see CnvHira2Kata
 */
public class CnvRomaji2Kata {
    static boolean ignoreTrailingAlphabet = true; // 末尾に半角英字が残った場合削除する
    static boolean ignoreTrailingAlphabetRmN = true; // 末尾が"n"もしくは"ny"の場合のnを変換しない

    /**
     * Vowel suffixes, in the order used by the per-vowel slots of each table row.
     */
    private static char[] aiueo = {'a', 'i', 'u', 'e', 'o'};
    /**
     * Pairs of a romaji prefix and a kana string of length 5 or 10, giving one or two characters
     * for each of the five vowels. A '\0' slot means that prefix plus vowel gets no entry.
     */
    private static String[] tbl = {"", "\u30a2\u30a4\u30a6\u30a8\u30aa", "k", "\u30ab\u30ad\u30af\u30b1\u30b3", "s",
            "\u30b5\u30b7\u30b9\u30bb\u30bd", "t", "\u30bf\u30c1\u30c4\u30c6\u30c8", "n",
            "\u30ca\u30cb\u30cc\u30cd\u30ce", "h", "\u30cf\u30d2\u30d5\u30d8\u30db", "m",
            "\u30de\u30df\u30e0\u30e1\u30e2", "y", "\u30e4\0\0\0\u30e6\0\u30a4\u30a7\u30e8\0", "r", "\u30e9\u30ea\u30eb\u30ec\u30ed",
            "w", "\u30ef\0\u30a6\u30a3\u30a6\0\u30a6\u30a7\u30f2\0", "g", "\u30ac\u30ae\u30b0\u30b2\u30b4", "z", "\u30b6\u30b8\u30ba\u30bc\u30be",
            "d", "\u30c0\u30c2\u30c5\u30c7\u30c9", "b", "\u30d0\u30d3\u30d6\u30d9\u30dc", "p",
            "\u30d1\u30d4\u30d7\u30da\u30dd", "x", "\u30a1\u30a3\u30a5\u30a7\u30a9", "l",
            "\u30a1\u30a3\u30a5\u30a7\u30a9", "xy", "\u30e3\u30a3\u30e5\u30a7\u30e7", "ly",
            "\u30e3\u30a3\u30e5\u30a7\u30e7", "xt", "\0\0\u30c3\0\0",
            "lt", "\0\0\u30c3\0\0", "xts",
            "\0\0\u30c3\0\0", "lts",
            "\0\0\u30c3\0\0", "xw",
            "\u30ee\0\0\0\0", "lw",
            "\u30ee\0\0\0\0", "xk",
            "\u30f5\0\0\u30f6\0", "lk",
            "\u30f5\0\0\u30f6\0", "ky",
            "\u30ad\u30e3\u30ad\u30a3\u30ad\u30e5\u30ad\u30a7\u30ad\u30e7", "sy",
            "\u30b7\u30e3\u30b7\u30a3\u30b7\u30e5\u30b7\u30a7\u30b7\u30e7", "sh",
            "\u30b7\u30e3\u30b7\0\u30b7\u30e5\u30b7\u30a7\u30b7\u30e7", "ty",
            "\u30c1\u30e3\u30c1\u30a3\u30c1\u30e5\u30c1\u30a7\u30c1\u30e7", "ch",
            "\u30c1\u30e3\u30c1\0\u30c1\u30e5\u30c1\u30a7\u30c1\u30e7", "cy",
            "\u30c1\u30e3\u30c1\u30a3\u30c1\u30e5\u30c1\u30a7\u30c1\u30e7", "ny",
            "\u30cb\u30e3\u30cb\u30a3\u30cb\u30e5\u30cb\u30a7\u30cb\u30e7", "hy",
            "\u30d2\u30e3\u30d2\u30a3\u30d2\u30e5\u30d2\u30a7\u30d2\u30e7", "my",
            "\u30df\u30e3\u30df\u30a3\u30df\u30e5\u30df\u30a7\u30df\u30e7", "ry",
            "\u30ea\u30e3\u30ea\u30a3\u30ea\u30e5\u30ea\u30a7\u30ea\u30e7", "gy",
            "\u30ae\u30e3\u30ae\u30a3\u30ae\u30e5\u30ae\u30a7\u30ae\u30e7", "zy",
            "\u30b8\u30e3\u30b8\u30a3\u30b8\u30e5\u30b8\u30a7\u30b8\u30e7", "j",
            "\u30b8\u30e3\u30b8\0\u30b8\u30e5\u30b8\u30a7\u30b8\u30e7", "jy",
            "\u30b8\u30e3\u30b8\u30a3\u30b8\u30e5\u30b8\u30a7\u30b8\u30e7", "dy",
            "\u30c2\u30e3\u30c2\u30a3\u30c2\u30e5\u30c2\u30a7\u30c2\u30e7", "by",
            "\u30d3\u30e3\u30d3\u30a3\u30d3\u30e5\u30d3\u30a7\u30d3\u30e7", "py", "\u30d4\u30e3\u30d4\u30a3\u30d4\u30e5\u30d4\u30a7\u30d4\u30e7", "ts",
            "\u30c4\u30a1\u30c4\u30a3\u30c4\0\u30c4\u30a7\u30c4\u30a9", "f", "\u30d5\u30a1\u30d5\u30a3\u30d5\0\u30d5\u30a7\u30d5\u30a9", "fy",
            "\u30d5\u30e3\u30d5\u30a3\u30d5\u30e5\u30d5\u30a7\u30d5\u30e7", "v", "\u30f4\u30a1\u30f4\u30a3\u30f4\0\u30f4\u30a7\u30f4\u30a9", "vy", "\u30f4\u30e3\u30f4\u30a3\u30f4\u30e5\u30f4\u30a7\u30f4\u30e7",
            "th", "\u30c6\u30e3\u30c6\u30a3\u30c6\u30e5\u30c6\u30a7\u30c6\u30e7", "dh", "\u30c7\u30e3\u30c7\u30a3\u30c7\u30e5\u30c7\u30a7\u30c7\u30e7", "tw", "\u30c8\u30a1\u30c8\u30a3\u30c8\u30a5\u30c8\u30a7\u30c8\u30a9",
            "dw", "\u30c9\u30a1\u30c9\u30a3\u30c9\u30a5\u30c9\u30a7\u30c9\u30a9", "wh", "\u30a6\u30a1\u30a6\u30a3\u30a6\0\u30a6\u30a7\u30a6\u30a9", "q",
            "\u30af\u30a1\u30af\u30a3\u30af\0\u30af\u30a7\u30af\u30a9", "kw", "\u30af\u30a1\0\0\0\0\0\0\0\0", "gw", "\u30b0\u30a1\0\0\0\0\0\0\0\0", "c",
            "\u30ab\u30b7\u30af\u30bb\u30b3"};
    /**
     * Maps romaji to katakana and is filled once by initialize; an empty map means it has not been
     * built yet.
     */
    private static HashMap<String, String> cnvTbl = new HashMap<String, String>();
    /**
     * Longest key length tried; prefixes such as xts or lts plus a vowel reach four characters.
     */
    private static int MAX_ROMA_LEN = 4;

    private static void initialize() {
        // The size check keeps repeated calls cheap, since cnv calls this on every conversion.
        if (cnvTbl.size() > 0) return; // すでに初期化済みだったらかえる

        Log.ut_start();
        for (int i = 0; i < tbl.length; i+=2) {
            Log.ut(CnvRomaji2Kata.tbl[i], "", CnvRomaji2Kata.tbl[i + 1]);
            String[] kana = null;
            // Any length other than 5 or 10 aborts initialization with an exception naming the
            // entry index, the length and the string.
            if (CnvRomaji2Kata.tbl[i + 1].length() == 5)
                kana = spl5(CnvRomaji2Kata.tbl[i + 1]);
            else if (CnvRomaji2Kata.tbl[i + 1].length() == 10)
                kana = spl10(CnvRomaji2Kata.tbl[i + 1]);
            else
                throw new RuntimeException("" + (i + 1) + "" + CnvRomaji2Kata.tbl[i + 1].length() + "" + CnvRomaji2Kata.tbl[i + 1]);
            addTbl(CnvRomaji2Kata.tbl[i], kana);
        }
        addTbl("", "");
    }
    private static String[] spl5(String s) {
        assert(s.length() == 5);
        String[] ret = new String[5];
        for (int i=0; i<ret.length; i++) {
            ret[i] = s.substring(i, i+1);
            // A NUL slot becomes null so that addTbl skips that vowel.
            if (ret[i].charAt(0) == '\0') ret[i] = null;
        }
        return ret;
    }

    private static String[] spl10(String s) {
        assert(s.length() == 10);
        String[] ret = new String[5];
        for (int i=0; i<ret.length; i++) {
            ret[i] = s.substring(i*2, i*2+2);
            // A trailing NUL in a two-character slot shortens it to one character. A leading NUL
            // marks the slot as empty.
            if (ret[i].charAt(1) == '\0') ret[i] = ret[i].substring(0,1);
            if (ret[i].charAt(0) == '\0') ret[i] = null;
        }
        return ret;
    }
    private static void addTbl(String prefix, String[] spl) {
        // Example: prefix k with all five slots filled yields the keys ka, ki, ku, ke and ko.
        for (int i=0; i<aiueo.length; i++) {
            if (spl[i] != null)
                addTbl(prefix + aiueo[i], spl[i]);
        }
    }
    private static void addTbl(String roma, String kata) {
        // Duplicate romaji keys across rows are caught only when assertions are enabled; otherwise
        // the later row wins.
        assert(!cnvTbl.containsKey(roma));
        Log.ut(roma, "", kata);
        cnvTbl.put(roma, kata);
    }

    /**
     * 変換結果の末尾に残った半角英字の扱いを設定する
     * @param ignoreTrailingAlphabet 末尾に残った半角英字を削除するか
     * @param rmN 末尾の"n"と"ny"のnをンに変換せず残すか
     */
    public static void setIgnoreTrailingAlphabet(boolean ignoreTrailingAlphabet, boolean rmN) {
        // These flags are static, so a change affects every later conversion in the process.
        CnvRomaji2Kata.ignoreTrailingAlphabet = ignoreTrailingAlphabet;
        ignoreTrailingAlphabetRmN = rmN;
    }

    /** 変換する(通常)
     */
    public static String cnv(String roma) {
        initialize();
        // Input must be non-null. Lowercasing lets uppercase romaji match the lowercase table
        // keys.
        roma = roma.toLowerCase();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < roma.length()) {
        	boolean found = false;
        	for (int len = MAX_ROMA_LEN; len > 0; len--) {
        	    // StringUtils.substring clamps the end to the string length, so near the end the
        	    // same shorter key is tried several times without an index error.
        	    String s = StringUtils.substring(roma, i, i + len);
        	    String kana = cnvTbl.get(s);
        	    // The first hit is the longest match. For kya, the three-character key wins before
        	    // k alone is ever tried.
        	    if (kana != null) {
        	        sb.append(kana);
        	        i += len;
        	        found = true;
        	        break;
        	    }
        	}
        	if (!found) {
        		char c = roma.charAt(i);
        		if (c == '-')
                {
        			sb.append('ー');
        			++i;
                }
        		else if (c == 'n')
                {
        			// A lone n that matched no key becomes ン, except when rmN is set and the n is
        			// the last character or is followed only by y. In that case it is kept as a
        			// letter, and the trailing strip below removes it if that flag is on. Example:
        			// kany with both flags on yields only the kana for ka.
        			if (ignoreTrailingAlphabetRmN &&
        	    			(i==roma.length()-1 ||
        	    			 (i==roma.length()-2 && roma.charAt(i+1)=='y')))
        			{
        				sb.append(c);
        				++i;
        			}
        			else
        			{
        				sb.append('ン');
        				++i;
        			}
        		}
        		else {
        			// A letter repeated at once, such as the first k in kka, becomes a small ッ and
        			// consumes one character, so the second k then starts the ka lookup. n never
        			// reaches this branch, so nn is handled by the n branch above.
        			if (roma.length() > i+1 && roma.charAt(i+1) == c && CharUtils.isAsciiAlpha(c)) {
        			    sb.append('ッ');
        			    ++i;
        			}
        			else {
        			    // Anything else, such as digits, spaces or a consonant with no vowel after
        			    // it, is copied unchanged.
        			    sb.append(c);
        			    ++i;
        			}
        		}
        	}
        }
        // Strips every trailing ASCII letter, not just one, so a leftover consonant such as the t
        // in kat is dropped.
        while (ignoreTrailingAlphabet && sb.length() > 0 && CharUtils.isAsciiAlpha(sb.charAt(sb.length() - 1))) {
        	sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }
}
