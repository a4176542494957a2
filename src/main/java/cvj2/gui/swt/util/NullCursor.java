/*
 * Lazily builds one cursor from a 1x1 image whose mask is cleared, so the pointer disappears over
 * any control it is set on. dispose frees the cursor, and the next get builds a new one.
 */
package cvj2.gui.swt.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * カーソルを非表示にするカーソル.
 */
public class NullCursor {
	private static Cursor instance;

	/**
	 * 非表示カーソルを得る(singleton).
	 */
	public static Cursor get() {
		if (instance == null) {
			Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			ImageData imgCursor = new ImageData(1, 1, 8, new PaletteData(new RGB[]{black.getRGB()}));
			ImageData imgCursorMask = new ImageData(1, 1, 8, new PaletteData(new RGB[]{black.getRGB()}));
			// A mask pixel of 0 is transparent, so the single pixel of the cursor is never drawn.
			imgCursorMask.setPixel(0, 0, 0);
			imgCursor.maskData = imgCursorMask.data;	// マスクを直接設定して全透過にする
			imgCursor.maskPad = imgCursorMask.scanlinePad;
			instance = new Cursor(Display.getCurrent(), imgCursor, 0, 0);
		}
		return instance;
	}

	/**
	 * リソース解放.
	 */
	public static void dispose() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}
}
