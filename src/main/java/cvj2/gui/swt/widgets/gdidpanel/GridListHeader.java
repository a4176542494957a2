/*
 * Canvas that draws one button-like cell per grid column and reports clicks on them. Column
 * rectangles come from the column painter's widths, rebuilt whenever the painter is set or the
 * header resizes, and both painting and hit testing use them. A press records its point and
 * repaints that column pressed; the release fires the selection listener and repaints normally.
 * Each column is painted by the column painter, falling back to the shared button style when it
 * declines.
 */
package cvj2.gui.swt.widgets.gdidpanel;

import cvj2.gui.swt.util.GCX;
import cvj2.gui.swt.widgets.WidgetPaintUtil;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.SWTResourceManager;

public class GridListHeader extends Canvas {

	/**
	 * Until this is set the header paints nothing, reports zero height and has no column
	 * rectangles.
	 */
	private GridPanel.ColumnPainter columnData;
	private GridPanel.ColumnSelectionListener listener;
	/**
	 * Set between press and release; while non-null, the column under it is drawn pressed.
	 */
	private Point mouseDownPt = null;
	private Rectangle[] columnRects;

	/**
	 * @wbp.parser.constructor
	 * @wbp.eval.method.parameter style SWT.BORDER
	 */
	public GridListHeader(Composite parent, int style) {
		super(parent, style);

		addPaintListener(new PaintHandler());
		addMouseListener(new MouseHandler());
		addControlListener(new ControlHandler());
	}

	public void setColumnData(GridPanel.ColumnPainter columnData) {
		this.columnData = columnData;
		// New column data may come with new widths (a changed setting), so the areas follow it.
		updateColumnRects();
	}

	public void setColumnSelectionListener(GridPanel.ColumnSelectionListener listener) {
		this.listener = listener;
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (columnData == null) {
			// Width always follows the current client area; the size hints are ignored.
			return new Point(getClientArea().width, 0);
		}
		return new Point(getClientArea().width, columnData.getColumnHeight(this));
	}

	/**
	 * Requires columnRects built by updateColumnRects. Returns -1 when no column contains the point.
	 */
	private int getClickedColumn(int x, int y) {
		for (int i = 0; i < columnRects.length; i++) {
			if (columnRects[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	private class PaintHandler implements PaintListener {
		public void paintControl(PaintEvent e) {
			if (columnData == null) {
				return;
			}
			GCX gcx = new GCX(e.gc);
			int clickColumn = -1;
			if (mouseDownPt != null) {
				clickColumn = getClickedColumn(mouseDownPt.x, mouseDownPt.y);
			}
			for (int i = 0; i < columnRects.length; i++) {
				Rectangle rect = columnRects[i];
				Object data = columnData.getColumnData(i);
				// A false return means the painter drew nothing, so the default button look is
				// drawn with the data's text.
				if (!columnData.paintControl(e.gc, rect, data, i, clickColumn == i)) {
					// default basic painter
					WidgetPaintUtil.drawButtonBg(gcx, rect.x, rect.y, rect.width, rect.height, clickColumn == i);
					gcx.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
					gcx.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
					// Concatenating with an empty string prints null data as the text null instead
					// of throwing.
					gcx.drawString("" + data, rect.x + 5, rect.y + 2);
					WidgetPaintUtil.drawButtonFg(gcx, rect.x, rect.y, rect.width, rect.height, clickColumn == i);
				}
			}
		}
	}

	private class MouseHandler extends MouseAdapter {
		public void mouseDown(MouseEvent e) {
			// Capture routes the release here even if it happens outside the header.
			setCapture(true);
			mouseDownPt = new Point(e.x, e.y);
			GridListHeader.this.redraw();
		}
		public void mouseUp(MouseEvent e) {
			setCapture(false);
			if (mouseDownPt == null) {
				return;
			}
			int column0 = getClickedColumn(mouseDownPt.x, mouseDownPt.y);
			int column1 = getClickedColumn(e.x, e.y);
			// Fires only when press and release hit the same column, and not when both points miss
			// every column.
			if (column0 == column1 && column0 >= 0 && listener != null) {
				listener.columnSelected(column0);
			}
			mouseDownPt = null;
			GridListHeader.this.redraw();
		}
	}

	private class ControlHandler extends ControlAdapter {
		public void controlResized(ControlEvent e) {
			updateColumnRects();
		}
	}

	private void updateColumnRects() {
		if (columnData == null) {
			return;
		}
		Rectangle rect = getClientArea();
		int[] widths = columnData.getColumnWidths(rect.width);
		// columnRects exists only once columnData is set.
		columnRects = new Rectangle[widths.length];
		Log.d(new Object[] { widths });
		int x = 0;
		// Columns sit left to right from the client origin: widths {50, 30} give x ranges 0..49
		// and 50..79, each full height.
		for (int i = 0; i < widths.length; i++) {
			columnRects[i] = new Rectangle(rect.x + x, rect.y, widths[i], rect.height);
			x += widths[i];
		}
	}

}
