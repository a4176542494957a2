/*
 * Paints a flat raised or pressed button look from the platform's widget colors, loaded once in
 * the static block: drawButtonBg fills the box, then drawButtonFg draws the border, shaded corners
 * and an inner bevel over it.
 */
package cvj2.gui.swt.widgets;

import cvj2.gui.swt.util.GCX;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.SWTResourceManager;

public class WidgetPaintUtil {

	private static Color buttonColor_border;
	private static Color buttonColor_bg;
	private static Color buttonColor_dark;
	private static Color buttonColor_light;
	static {
		buttonColor_border = SWTResourceManager.getColor(SWT.COLOR_WIDGET_BORDER);
		buttonColor_bg = SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND);
		buttonColor_dark = SWTResourceManager.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		buttonColor_light = SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
	}

	public static void drawButtonBg(GCX gcx, int x, int y, int width, int height, boolean push) {
		gcx.setBackground(buttonColor_bg);
		gcx.fillRectangle(x, y, width, height);
	}

	public static void drawButtonFg(GCX gcx, int x, int y, int width, int height, boolean push) {
		gcx.setForeground(buttonColor_border);
		// drawRectangle covers width + 1 by height + 1 pixels, so one less keeps it inside the box.
		gcx.drawRectangle(x, y, width - 1, height - 1);

		gcx.setForeground(buttonColor_dark);
		// Corner pixels are overdrawn in the dark shade, softening the border's corners.
		gcx.drawPoint(x, y);
		gcx.drawPoint(x + width - 1, y);
		gcx.drawPoint(x, y + height - 1);
		gcx.drawPoint(x + width - 1, y + height - 1);

		int x0 = x + 1;
		int y0 = y + 1;
		int x1 = x + (width - 1) - 1;
		int y2 = y + (height - 1) - 1;

		// Not pushed, the top and left inner lines are light and the bottom and right ones dark;
		// pushed swaps them so the button looks pressed in. With x=0 and width=10, x0=1 and x1=8,
		// so the top line runs 1..7 and the right line sits at 8.
		gcx.setForeground(push ? buttonColor_dark : buttonColor_light);
		gcx.drawLine(x0, y0,     x1 - 1, y0);
		gcx.drawLine(x0, y0,     x0,     y2 - 1);
		gcx.setForeground(push ? buttonColor_light : buttonColor_dark);
		gcx.drawLine(x1, y0 + 1, x1,     y2);
		gcx.drawLine(x0 + 1, y2, x1,     y2);
	}

}
