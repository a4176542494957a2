/*
 * Builds a string by appending values, with an optional separator between append calls and another
 * between the values passed in one call.
 */
package cvj2.util;

/**
 * 区切り文字(delim)で連結した結果を得るためのツールです
 * 連結要素はStringBuilderで実装されます
 */
public class DelimString {
    /** delim1はappend呼び出しごとの区切りに利用される
     * delim2は1回のappendで複数指定された要素間の区切りに利用される
     * nullの場合は即連結
     */
    private String delim1;
    private String delim2;
    private StringBuilder list = new StringBuilder();

    /**
     * セパレータを0～2つ指定可能
     * @param delims 区切り文字列
     */
    public DelimString(String... delims) {
        assert(delims.length <= 2);
        if (delims.length > 0) delim1 = delims[0];
        if (delims.length > 1) delim2 = delims[1];
    }

    /**
     * 追加し、自身を返します
     * 同時追加可
     */
    public DelimString append(Object... objects) {
        // delim1 is skipped while the buffer is empty, so if an append added only empty text, the
        // next call gets no separator. Example: with "," and ":", append(a, b) then append(c)
        // gives a:b,c.
        if (list.length() != 0 && delim1 != null) list.append(delim1);
        for (int i=0; i<objects.length; i++) {
            if (i > 0 && delim2 != null) list.append(delim2);
            list.append(objects[i]);
        }

        return this;
    }

    /**
     * 現在の合計の文字列を返す
     */
    @Override
    public String toString() {
        return list.toString();
    }
}
