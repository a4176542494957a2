/*
 * Paints the visible cells of a grid through a cell painter, taking scroll position, layout, focus
 * and selection from the GridSelection; setup must run first or painting does nothing.
 */
package cvj2.gui.swt.widgets.gdidpanel;

import cvj2.util.Log;

import java.util.Set;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GridPaintHandler {

	private GridPanel.Model model;
	private GridPanel.CellPainter painter;
	private GridSelection selection;
	private Point indent;

	public void setup(GridPanel.Model model, GridPanel.CellPainter painter, GridSelection selection, Point indent) {
		Log.start(model, painter, selection);
		this.model = model;
		this.painter = painter;
		this.selection = selection;
		this.indent = indent;
	}

	public void redrawAllCells(PaintEvent e) {
		if (selection == null || painter == null || model == null) {
			return;
		}
		Rectangle clip = e.gc.getClipping();
		int startIndex = selection.getScrollIndex() * selection.getColumn();
		// The extra row covers a partly visible last row: scroll 2, 3 columns and 4 visible rows
		// give indices 6 up to 21, then clamped to the model size.
		int endIndex = (selection.getScrollIndex() + selection.getVisibleRow() + 1) * selection.getColumn();
		if (endIndex >= model.size()) {
			endIndex = model.size();
		}
		Log.ut("startIndex = ", startIndex, ", endIndex = ", endIndex, ", selection dump: ", selection.getDump());

		for (int index = startIndex; index < endIndex; index++) {
			Rectangle rect = selection.getCellRect(index);
			// Trimming by the indent leaves a gap at each cell's right and bottom edge.
			rect.width -= indent.x;
			rect.height -= indent.y;
			if (clip.intersects(rect)) {
				boolean focus = selection.getFocusIndex() == index;
				Set<Integer> sel = selection.getSelectedIndices();
				// The clip is narrowed to the cell so the painter's drawing stays inside it.
				e.gc.setClipping(rect);
				painter.paintControl(e.gc, rect, model.get(index), index, sel.contains(index), focus);
			}
		}
	}

}
