/*
 * Static helpers that turn SWT rectangles, font metrics and image data into short text for logs,
 * copy rectangles and points, and escape ampersands in control labels.
 */
package cvj2.gui.swt.util;

import cvj2.util.DelimString;
import cvj2.util.LateBindString;

import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class SWTUtil {

	private SWTUtil() { }

	public static String toString(Rectangle r) {
		if (r == null) {
			// Yields the text "null" instead of throwing, so dumps can print the null rectangles
			// of hidden scrollbar buttons.
			return "" + r;
		}
		return "{" + r.x + "," + r.y + "," + r.width + "," + r.height + "}";
	}
	public static Rectangle clone(Rectangle r) {
		return new Rectangle(r.x, r.y, r.width, r.height);
	}
	public static Point clone(Point p) {
		return new Point(p.x, p.y);
	}
	public static String toString(FontMetrics fm) {
		return "w" + fm.getAverageCharWidth()
				+ "|a" + fm.getAscent()
				+ "|d" + fm.getDescent()
				+ "|h" + fm.getHeight()
				+ "|l" + fm.getLeading();
	}
	/**
	 * コントロールのテキスト中の &amp; を &amp;&amp; にエスケープする.
	 * （ニーモニックとして扱われないように）
	 */
	public static String escapeControlText(String s) {
		// Each & becomes &&, for example "A&B" becomes "A&&B", so the control shows a literal A&B
		// instead of treating the letter B as a mnemonic.
		return s.replaceAll("[&]", "\\&\\&");
	}

	public static LateBindString dump(final ImageData id) {
		// The text is built only when create is called, and it reads the image data fields at that
		// moment.
		return new LateBindString() {
			@Override
			public String create() {
				DelimString s = new DelimString(", ", "=");
				s.append("width", id.width);
				s.append("height", id.height);
				s.append("depth", id.depth);
				s.append("transparentPixel", id.transparentPixel);
				s.append("p.isDirect", id.palette.isDirect);
				return s.toString();
			}
		};
	}
}
