/*
 * Caches SWT fonts by their font-data strings, so a font described by stored text is created only
 * once on the default display and then shared. The static helpers convert between FontData arrays
 * and their string forms. getFont takes that string form. dispose releases every cached font at
 * shutdown, and after that getFont builds new fonts.
 */
package cvj2.gui.swt.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Font の管理<br>
 * 管理を容易にすると同時に, FontData は platform 依存(サーバ依存)のため, 直接設定ファイルに保存せず
 * String を介して保存する.
 */
public class FontResourceManager {
	private static FontResourceManager instance = new FontResourceManager();

	private Map<String, Font> fontMap = new HashMap<String, Font>();

	private FontResourceManager() {
		// シングルトン
	}

	public static FontResourceManager instance() {
		return instance;
	}

	/**
	 * FontData を String 配列化.
	 */
	public static String[] getFontDataStrings(FontData[] fontDatas) {
		String[] fontDataStrings = new String[fontDatas.length];
		for (int i = 0; i < fontDatas.length; i++) {
			fontDataStrings[i] = fontDatas[i].toString();
		}
		return fontDataStrings;
	}

	/**
	 * String 配列を FontData に逆変換.
	 */
	public static FontData[] getFontDatas(String[] fontDataStrings) {
		FontData[] fds = new FontData[fontDataStrings.length];
		for (int i = 0; i < fds.length; i++) {
			fds[i] = new FontData(fontDataStrings[i]);
		}
		return fds;
	}

	/**
	 * Font を得る.<br>
	 * 引数は getFontDataStrings() の返り値を想定.
	 */
	public Font getFont(String[] fontDataStrings) {
		// Arrays.deepToString joins the strings into one key, so two arrays with equal elements in
		// the same order share one Font. The same data listed in another order makes a second
		// entry.
		String key = Arrays.deepToString(fontDataStrings);
		Font font = fontMap.get(key);
		if (font != null) {
			return font;
		}
		FontData[] fds = new FontData[fontDataStrings.length];
		for (int i = 0; i < fds.length; i++) {
			fds[i] = new FontData(fontDataStrings[i]);
		}
		font = new Font(Display.getDefault(), fds);
		fontMap.put(key, font);
		return font;
	}

	/**
	 * 管理している全 Font を dispose.<br>
	 * プログラムを抜けるときに呼ぶこと.
	 */
	public void dispose() {
		for (String key : fontMap.keySet()) {
			fontMap.get(key).dispose();
		}
		fontMap.clear();
	}
}
