/*
 * Converts AWT colours and rectangles to SWT values; alpha is dropped because SWT RGB has none.
 */
package cvj2.img;

import java.awt.Color;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * AWTのデータタイプをSWTのデータタイプに変換する
 * @see SWT2AWT
 */
public class AWT2SWT {

	public static RGB toRGB(Color c) {
		return new RGB(c.getRed(), c.getGreen(), c.getBlue());
	}

	public static Rectangle toRectangle(java.awt.Rectangle rect) {
		return new Rectangle(rect.x, rect.y, rect.width, rect.height);
	}
}
