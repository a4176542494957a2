/*
 * Orders strings by a normalized byte key, falling back to plain string order. Building a key
 * drops characters listed in ignoreChars, applies CnvZenHan and CnvHira2Kata, folds case and
 * prefixes a space to a leading symbol, each step only when its flag is set. The result is encoded
 * with Windows-31J or the JVM default charset and compared as unsigned bytes. Keys are cached per
 * original string in g_cache, which init replaces wholesale so keys built under old settings are
 * dropped. Ties on the key fall back to String.compareTo, so distinct strings never compare equal.
 */
package cvj2.util;

import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

public class StringComparator implements Comparator<String>, SizeCountable {

    private static class CacheElm implements SizeCountable {
        byte[] buff;

        public long getObjectBytes() {
            // Counts 8 bytes for the buffer reference plus one per key byte.
            return 8 /* バッファ */+buff.length;
        }
    }

    // キャッシュ
    private volatile ConcurrentHashMap<String, CacheElm> g_cache = new ConcurrentHashMap<String, CacheElm>();

    // キャッシュクリア時にこのオブジェクトをsynchronizeでロックする
    private final Object CACHE_LOCK = new String("_CACHE_LOCK_");

    // 変換用
    private static Charset sjis = Charset.forName("Windows-31J");

    // 文字列比較パラメータ
    private volatile boolean g_ignoreCase = true;

    private volatile boolean g_ignoreHiraKata = true;

    private volatile boolean g_ignoreZenHan = true;

    private volatile boolean g_symbolFirst = true;

    private volatile char[] g_ignoreChars = new char[0];

    private volatile boolean g_cnvSjis = true;

    /**
     * Maximum number of cached keys; checkLimit trims the map whenever it grows past this.
     */
    private volatile int g_cacheLimit = 1000;

    public void init(
            boolean ignoreCase,
            boolean ignoreHiraKata,
            boolean ignoreZenHan,
            boolean symbolFirst,
            char[] ignoreChars,
            boolean cnvSjis) {

        g_ignoreCase = ignoreCase;
        g_ignoreHiraKata = ignoreHiraKata;
        // A null ignoreChars stays null and getCacheElm then skips removal; the array is cloned,
        // so later changes by the caller do not affect comparisons.
        g_ignoreChars = ignoreChars == null ? null : ignoreChars.clone();
        g_ignoreZenHan = ignoreZenHan;
        g_symbolFirst = symbolFirst;
        g_cnvSjis = cnvSjis;
        // Swapping in a new map lets comparisons already running keep the old one they copied,
        // while new ones start empty.
        g_cache = new ConcurrentHashMap<String, CacheElm>();
    }

    @Override
    public long getObjectBytes() {
        return
        Util.getObjectBytesStringCollection(g_cache.keySet()) +
                Util.getObjectBytes(g_cache.values());
    }

    public int getCacheLimit() {
        return g_cacheLimit;
    }

    public void setCacheLimit(int limit) {
        synchronized (CACHE_LOCK) {
            g_cacheLimit = limit;
            checkLimit();

        }
    }

    public void clearCache() {
        synchronized (CACHE_LOCK) {
            int org = g_cacheLimit;
            g_cacheLimit = 0;
            checkLimit();
            g_cacheLimit = org;
        }
    }

    /**
     * Removes keys in the map's own iteration order in batches of max(100, limit/10) until the
     * size fits. For example, limit 1000 with 1001 entries removes 100, leaving 901. With limit 0,
     * each pass removes up to 100 until the map is empty.
     */
    private void checkLimit() {
        while (g_cache.size() > g_cacheLimit) {
            synchronized (CACHE_LOCK) {
                // 順序なく消す（厳密さは要求されていない）
                int maxRemove = Math.max(100, g_cacheLimit / 10);
                Enumeration<String> e = g_cache.keys();
                for (int removeCount = 0; e.hasMoreElements() && removeCount < maxRemove; removeCount++) {
                    String key = e.nextElement();
                    g_cache.remove(key);
                }
            }
        }
    }

    @Override
    public int compare(String s1, String s2) {

        // Only identical references take this shortcut; equal but distinct String objects go the
        // full path and end with compareTo returning 0.
        if (s1 == s2) {
            return 0;
        }

        // Trimming runs before this call adds its keys, so the cache may exceed the limit by up to
        // two entries per comparison.
        checkLimit();

        // volatileフィールドをローカルに取り込み、比較中は同じ設定を使う
        ConcurrentHashMap<String, CacheElm> cache = g_cache;
        boolean ignoreCase = g_ignoreCase;
        boolean ignoreHiraKata = g_ignoreHiraKata;
        boolean ignoreZenHan = g_ignoreZenHan;
        boolean symbolFirst = g_symbolFirst;
        char[] ignoreChars = g_ignoreChars;
        boolean cnvSjis = g_cnvSjis;

        CacheElm elm1 = getCacheElm(s1, cache, ignoreCase, ignoreHiraKata, ignoreZenHan, symbolFirst, ignoreChars,
                cnvSjis);
        CacheElm elm2 = getCacheElm(s2, cache, ignoreCase, ignoreHiraKata, ignoreZenHan, symbolFirst, ignoreChars,
                cnvSjis);

        return compare(elm1, elm2, s1, s2);
    }

    private CacheElm getCacheElm(String s, ConcurrentHashMap<String, CacheElm> cache,
            boolean ignoreCase,
            boolean ignoreHiraKata,
            boolean ignoreZenHan,
            boolean symbolFirst,
            char[] ignoreChars,
            boolean cnvSjis) {
        String sOrg = s;

        // Keyed by the original string, so later lookups skip every normalization step.
        CacheElm elm = cache.get(s);
        if (elm != null) {
            return elm;
        }

        if (ignoreChars != null && ignoreChars.length != 0) {
            s = removeChars(s, ignoreChars);
        }
        if (ignoreZenHan) {
            s = CnvZenHan.cnvZen2HanAlnum(s);
        }
        if (ignoreHiraKata) {
            s = CnvHira2Kata.cnv(s);
        }
        if (ignoreCase) {
            s = s.toLowerCase();
        }
        if (symbolFirst) {
            // 先頭が英数字・ひらがな・カタカナ・漢字以外なら空白を付与して前に並べる
            s = cnvSymbol(s);
        }

        byte[] buff;
        // Without cnvSjis, getBytes uses the JVM default charset, so byte order and thus sorting
        // can differ between platforms.
        if (cnvSjis) {
            buff = s.getBytes(sjis);
        } else {
            buff = s.getBytes();
        }

        elm = new CacheElm();
        elm.buff = buff;
        cache.put(sOrg, elm);

        return elm;
    }

    /**
     * Only the first character can gain a space, since a leading space (0x20) sorts before any
     * letter or digit byte. For example, "#abc" becomes " #abc" while "abc" is unchanged, and an
     * empty string stays empty.
     */
    private String cnvSymbol(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (i == 0) {
                if (CharUtils.isAscii(c)) {
                    if (!CharUtils.isAsciiAlphanumeric(c)) {
                        // ASCIIのうち、英数字以外の場合は、先頭に空白を入れる
                        sb.append(' ');
                    }
                } else {
                    // Non-ASCII first characters outside the HIRAGANA, KATAKANA and
                    // CJK_UNIFIED_IDEOGRAPHS blocks also get a space; half-width katakana belongs
                    // to HALFWIDTH_AND_FULLWIDTH_FORMS and so counts as a symbol here.
                    Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
                    if (b == Character.UnicodeBlock.HIRAGANA
                            || b == Character.UnicodeBlock.KATAKANA
                            || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    ) {
                    } else {
                        sb.append(' ');
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns the same string when no listed character occurs. Matches are marked by setting c to
     * 0 and skipped, so a NUL character already in s is dropped as well.
     */
    private String removeChars(String s, char[] rmChars) {
        if (!StringUtils.containsAny(s, rmChars)) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            for (int j = 0; j < rmChars.length; j++) {
                if (c == rmChars[j]) {
                    c = 0;
                    break;
                }
            }
            if (c != 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private int compare(CacheElm elm1, CacheElm elm2, String s1, String s2) {

        // バイト配列の順に比較
        int x = compare(elm1.buff, elm2.buff);

        if (x != 0) {
            return x;
        }

        // 文字列として比較
        return s1.compareTo(s2);
    }

    private int compare(int i1, int i2) {
        if (i1 < i2) {
            return -1;
        }
        if (i1 > i2) {
            return 1;
        }
        return 0;
    }

    private int compare(byte[] buff1, byte[] buff2) {
        int len = Math.min(buff1.length, buff2.length);
        for (int i = 0; i < len; i++) {
            // Masking with 0xff compares bytes as unsigned, so multi-byte lead bytes (0x80 and
            // above) sort after ASCII instead of before it as signed values would.
            final int b1 = buff1[i] & 0xff;
            final int b2 = buff2[i] & 0xff;
            int x = compare(b1, b2);
            if (x != 0) {
                return x;
            }
        }
        // When one key is a prefix of the other, the shorter sorts first; for example "ab"
        // precedes "abc".
        if (buff1.length == buff2.length) {
            return 0;
        }
        if (buff1.length < buff2.length) {
            return -1;
        }
        if (buff1.length > buff2.length) {
            return 1;
        }
        throw new RuntimeException();
    }

}
