/*
 * Turns keyboard, mouse, wheel and drag events on a grid canvas into cursor, selection and scroll
 * changes on a GridSelection. The constructor registers the listeners, and setup must supply the
 * selection before any event arrives, since the handlers use it. When dragging is enabled, a plain
 * press on an already selected cell is held until release so a drag can carry the whole selection;
 * the release applies the click only if no drag began in between.
 */
package cvj2.gui.swt.widgets.gdidpanel;

import cvj2.gui.swt.ui.input.KeyCombination;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Canvas;

public class GridInputHandler {

	private GridPanel parent;
	private GridSelection selection;
	private boolean dndEnabled;

	public GridInputHandler(GridPanel parent, Canvas canvas, DragSource dragSource) {
		this.parent = parent;
		GridMouseListener ml = new GridMouseListener();
		GridKeyListener kl = new GridKeyListener();
		canvas.addKeyListener(kl);
		canvas.addMouseListener(ml);
		canvas.addMouseWheelListener(ml);
		// A null drag source leaves dndEnabled false, so presses always act at once.
		if (dragSource != null) {
			dndEnabled = true;
			dragSource.addDragListener(ml);
		}
	}

	public void setup(GridSelection selection) {
		this.selection = selection;
	}

	private class GridKeyListener extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			KeyCombination input = new KeyCombination(e);
			int mask = input.getKeyData() & SWT.MODIFIER_MASK;
			int key = input.getKeyData() & ~SWT.MODIFIER_MASK;
			final boolean shift = (mask & SWT.SHIFT) != 0;
			final boolean ctrl = (mask & SWT.CTRL) != 0;
			final boolean singleColumn = (selection.getColumn() == 1);
			// Any modifier besides Shift and Ctrl makes the key ignored.
			if ((mask & ~(SWT.SHIFT | SWT.CTRL)) != 0) {
				return;
			}
			else if (key == SWT.ARROW_LEFT) {
				// Horizontal moves are skipped when selection.getColumn() is 1.
				if (!singleColumn) {
					selection.moveCursor(-1, 0, 0, 0, shift, ctrl);
				}
			}
			else if (key == SWT.ARROW_RIGHT) {
				if (!singleColumn) {
					selection.moveCursor(1, 0, 0, 0, shift, ctrl);
				}
			}
			else if (key == SWT.ARROW_UP) {
				selection.moveCursor(0, -1, 0, 0, shift, ctrl);
			}
			else if (key == SWT.ARROW_DOWN) {
				selection.moveCursor(0, 1, 0, 0, shift, ctrl);
			}
			else if (key == SWT.PAGE_UP) {
				// Arrow keys pass their step as the first or second argument, page keys as the
				// third, Home and End as the fourth.
				selection.moveCursor(0, 0, -1, 0, shift, ctrl);
			}
			else if (key == SWT.PAGE_DOWN) {
				selection.moveCursor(0, 0, 1, 0, shift, ctrl);
			}
			else if (key == SWT.HOME) {
				selection.moveCursor(0, 0, 0, -1, shift, ctrl);
			}
			else if (key == SWT.END) {
				selection.moveCursor(0, 0, 0, 1, shift, ctrl);
			}
			else if (key == SWT.SPACE) {
				if (ctrl) {
					selection.moveCursor(0, 0, 0, 0, false, ctrl);
				}
			}
			else if (key == 'a') {
				if (ctrl) {
					selection.selAll();
				}
			}

		}
	}

	private class GridMouseListener extends MouseAdapter implements MouseWheelListener, DragSourceListener {
		private MouseEvent downEvent;
		private int downIndex;
		private DragSourceEvent dragStart;
		public void mouseDown(MouseEvent e) {
			downEvent = null;
			dragStart = null;
			// Only an unmodified or Shift/Ctrl single left click is handled; earlier press state
			// is cleared first so a stale press cannot reach mouseUp.
			if ((e.stateMask & ~(SWT.SHIFT | SWT.CTRL)) != 0) {
				return;
			}
			else if (e.button != 1) {
				return;
			}
			else if (e.count != 1) {
				return;
			}

			Log.ut_start(e);
			boolean shift = (e.stateMask & SWT.SHIFT) != 0;
			boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
			int pushIndex = selection.findCell(e);

			if (pushIndex < 0) {
				return;
			}
			int focusIndex = selection.getFocusIndex();
			if (dndEnabled && !shift && !ctrl && selection.getSelectedIndices().contains(pushIndex)) {
				downEvent = e;
				downIndex = pushIndex;
				return;
			}
			// The move is relative to the focus: focus 3 and a press on 7 give a step of 4.
			selection.moveCursor(pushIndex - focusIndex, 0, 0, 0, shift, ctrl);

			// A Ctrl click on a cell other than the focus follows with a Ctrl zero move, the same
			// call Ctrl+Space makes.
			if (ctrl && !shift && pushIndex != focusIndex) {
				selection.moveCursor(0, 0, 0, 0, false, true);
			}
		}
		public void mouseUp(MouseEvent e) {
			try {
				Log.ut_start(e);
				// No deferred press, or a drag already began, leaves nothing to apply; the finally
				// block clears the state either way.
				if (downEvent == null || dragStart != null) {
					return;
				}
				selection.moveCursor(downIndex - selection.getFocusIndex(), 0, 0, 0, false, false);
			}
			finally {
				downEvent = null;
				dragStart = null;
			}
		}
		public void mouseScrolled(MouseEvent e) {
			Log.ut_start(e);
			downEvent = null;
			dragStart = null;
			int scroll = selection.getScrollIndex();
			int page = selection.getVisibleRow();
			switch (parent.getMouseScrollType()) {
			// With 10 visible rows, LINE scrolls 1, HALF_PAGE 5 and PAGE 9; Math.max keeps the
			// step at least 1 for very small views.
			case LINE:      page = 1; break;
			case HALF_PAGE: page = Math.max(1, page / 2); break;
			case PAGE:      page = Math.max(1, page - 1); break;
			}
			// A positive count lowers the scroll index, a negative one raises it, and zero changes
			// nothing.
			if (e.count > 0) {
				selection.setScrollIndex(scroll - page);
			}
			if (e.count < 0) {
				selection.setScrollIndex(scroll + page);
			}
		}

		@Override public void dragStart(DragSourceEvent event) {
			Log.ut_start(event);
			dragStart = event;
		}
		@Override public void dragSetData(DragSourceEvent event) {
			Log.ut_start(event);
		}
		@Override public void dragFinished(DragSourceEvent event) {
			Log.ut_start(event);
		}
	}


}
