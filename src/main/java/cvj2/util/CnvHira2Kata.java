package cvj2.util;

import java.util.HashMap;
import java.util.Map;

/**
 * ひらがなをカタカナに変換するツール
 * @see CnvRomaji2Kata
 */
public class CnvHira2Kata {
    private static Map<Character, Character> map = new HashMap<>();

    // 各要素は { 変換後, 変換前 }
    private static char[][] cnvTbl = {};

    static {
        for (char[] tbl : cnvTbl) {
            map.put(tbl[1], tbl[0]);
        }
    }

    /**
     * 1文字をカタカナに変換する
     * @param c char
     * @return char
     */
    public static char cnv(char c) {
        Character ch = map.get(c);
        if (ch == null) {
            return c;
        } else {
            return ch;
        }
    }

    /**
     * 通常文字列に対して変換を行う
     * @param str String
     * @return 変換後文字列(String)
     */
    public static String cnv(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(cnv(str.charAt(i)));
        }
        return sb.toString();
    }
}
