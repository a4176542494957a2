/*
 * Wraps an SWT GC and forwards each colour, fill, draw, clipping and text-measuring call to it
 * unchanged, so painting code has one object to draw through. The GC is owned and disposed by
 * whoever created it, not here.
 */
package cvj2.gui.swt.util;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * 描画イベントのGCを包んで、そのまま描画する。GCの破棄はしない。
 */
public class GCX {
	/**
	 * Supplied by the caller, typically from a paint event; SWT throws if it is used after its
	 * owner disposes it.
	 */
	private final GC gc;

	public GCX(GC gc) {
		this.gc = gc;
	}

	public void setForeground(Color color) {
		gc.setForeground(color);
	}

	public void setBackground(Color color) {
		gc.setBackground(color);
	}

	public void fillRectangle(int x, int y, int width, int height) {
		gc.fillRectangle(x, y, width, height);
	}

	public void fillRectangle(Rectangle rect) {
		gc.fillRectangle(rect);
	}

	public void drawRectangle(int x, int y, int width, int height) {
		gc.drawRectangle(x, y, width, height);
	}

	public void drawRectangle(Rectangle rect) {
		gc.drawRectangle(rect);
	}

	public void drawString(String str, int x, int y) {
		gc.drawString(str, x, y);
	}

	/**
	 * Unlike drawString, SWT's drawText expands tabs and line delimiters; both fill the text
	 * background by default.
	 */
	public void drawText(String str, int x, int y) {
		gc.drawText(str, x, y);
	}

	public void drawImage(Image image, int x, int y) {
		gc.drawImage(image, x, y);
	}

	/**
	 * Copies the source rectangle of the image, scaled to fill the destination rectangle.
	 */
	public void drawImage(Image image, int srcX, int srcY, int srcWidth, int srcHeight,
			int destX, int destY, int destWidth, int destHeight) {
		gc.drawImage(image, srcX, srcY, srcWidth, srcHeight, destX, destY, destWidth, destHeight);
	}

	public void drawPoint(int x, int y) {
		gc.drawPoint(x, y);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		gc.drawLine(x1, y1, x2, y2);
	}

	public void drawFocus(int x, int y, int width, int height) {
		gc.drawFocus(x, y, width, height);
	}

	public void setClipping(Rectangle rect) {
		gc.setClipping(rect);
	}

	/**
	 * Measures with the GC's current font and does not expand tabs or line breaks, matching
	 * drawString rather than drawText.
	 */
	public Point stringExtent(String str) {
		return gc.stringExtent(str);
	}
}
