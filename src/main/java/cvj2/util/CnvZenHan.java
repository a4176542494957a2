/*
 * Converts fullwidth digits and Latin letters in a string to their ASCII forms and leaves every
 * other character as it is.
 */
package cvj2.util;

/**
 * 半角と全角の文字コードを変換します
 */
public class CnvZenHan {
    /**
     * 全角英数字を半角英数字に変換します
     * 変換しない文字列はそのまま返します
     */
    public static String cnvZen2HanAlnum(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i=0; i<s.length(); i++) {
            sb.append(cnvZen2Han(s.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * 全角英数字を半角英数字に変換します
     * 0xff10: 0      0xff19: 9
     * 0xff21: A      0xff3A: Z
     * 0xff41: a      0xff5A: z
     * 変換しない文字列はそのまま返します
     */
    private static char cnvZen2Han(char c) {
        // Each fullwidth range is contiguous and ordered like ASCII, so the offset carries over.
        // For example, fullwidth 5 minus fullwidth 0 is 5, which gives '5'.
        if ('０' <= c && c <= '９')
            return (char)('0' + (c - '０'));
        if ('Ａ' <= c && c <= 'Ｚ')
            return (char)('A' + (c - 'Ａ'));
        if ('ａ' <= c && c <= 'ｚ')
            return (char)('a' + (c - 'ａ'));

        return c;
    }
}
