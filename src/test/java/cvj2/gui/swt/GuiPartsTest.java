/*
 * Tests custom SWT widgets and input helpers, each on a fresh 400×300 shell that is opened before
 * the test and disposed after it. Clicks are simulated by sending MouseDown then MouseUp with
 * button 1 straight to the control's listeners. The cases cover scrollbar paging, header clicks
 * past the last column, cell lookup past the last column, WaitCursor returning when the work ends
 * or the shell closes, the drop style string, and equality between different input combination
 * kinds.
 */
package cvj2.gui.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cvj2.gui.swt.dnd.DndUtil;
import cvj2.gui.swt.ui.input.GestureCombination;
import cvj2.gui.swt.ui.input.KeyCombination;
import cvj2.gui.swt.ui.input.MouseCombination;
import cvj2.gui.swt.util.WaitCursor;
import cvj2.gui.swt.widgets.CustomScrollbar;
import cvj2.gui.swt.widgets.gdidpanel.GridListHeader;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;
import cvj2.gui.swt.widgets.gdidpanel.GridSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 自前の部品: スクロールバー、列見出し、セルの位置、待機カーソル、ドラッグの表示、入力の組み合わせ */
public class GuiPartsTest {
	private Shell shell;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		shell.setSize(400, 300);
		shell.open();
	}

	@After
	public void close() {
		// A test may dispose the shell itself, as the wait cursor case does, so it is disposed
		// here only if still alive.
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	private static void click(Control c, int x, int y) {
		// The listeners receive a full press and release at (x, y) without any event passing
		// through the display queue.
		for (int type : new int[] {SWT.MouseDown, SWT.MouseUp}) {
			Event e = new Event();
			e.button = 1;
			e.x = x;
			e.y = y;
			c.notifyListeners(type, e);
		}
	}

	@Test
	public void scrollbarThumbStartsAtTheMinimum() {
		CustomScrollbar bar = new CustomScrollbar(shell, SWT.VERTICAL);
		bar.setBounds(0, 0, 16, 200);
		bar.setup(10, 110, 10, 1);
		// ボタンの間の溝は 16..184、つまみは溝の先頭 16..33。つまみの後ろを押すと1ページ進む
		click(bar, 8, 40);
		assertEquals(20, bar.getSelection());
	}

	@Test
	public void headerSpacePastTheColumnsSelectsNothing() {
		GridListHeader header = new GridListHeader(shell, SWT.NONE);
		header.setBounds(0, 0, 200, 20);
		header.setColumnData(new GridPanel.ColumnPainter() {
			public int[] getColumnWidths(int baseWidth) {
				// One column 50 wide: x 20 hits column 0 and x 150 lies past it, so only 0 is
				// reported.
				return new int[] {50};
			}

			public int getColumnHeight(Control c) {
				return 20;
			}

			public Object getColumnData(int column) {
				return "a";
			}

			public boolean paintControl(GC gc, Rectangle bounds, Object data, int column, boolean selected) {
				return false;
			}
		});
		List<Integer> selected = new ArrayList<Integer>();
		header.setColumnSelectionListener(selected::add);
		click(header, 20, 10);
		click(header, 150, 10);
		assertEquals(Arrays.asList(0), selected);
	}

	@Test
	public void pointPastTheLastColumnIsNoCell() {
		Canvas canvas = new Canvas(shell, SWT.NONE);
		GridPanel.Model model = new GridPanel.Model() {
			public void addModelListener(GridPanel.ModelListener l) {
			}

			public void removeModelListener(GridPanel.ModelListener l) {
			}

			public Object get(int ix) {
				return ix;
			}

			public int size() {
				return 4;
			}
		};
		GridSelection sel = new GridSelection(canvas, new CustomScrollbar(shell, SWT.VERTICAL), model, new Point(100, 20));
		// 幅 250 に 100 のセルが2列
		sel.setCanvasArea(new Rectangle(0, 0, 250, 100));
		Event e = new Event();
		e.widget = canvas;
		// x 200 is inside the 250-wide canvas but past the second column, which covers 100 to 199,
		// so findCell returns -1.
		e.x = 200;
		assertEquals(-1, sel.findCell(new MouseEvent(e)));
	}

	@Test
	public void waitCursorReturnsWhenTheWorkEndsOrTheShellCloses() {
		// 何も起こさなければ眠ったままになるので、10秒後には起こす
		Thread alarm = new Thread(() -> {
			sleep(10000);
			Display.getDefault().wake();
		});
		// As a daemon, the alarm thread does not keep the JVM alive after the tests.
		alarm.setDaemon(true);
		alarm.start();
		long start = System.currentTimeMillis();
		// The 300 ms task returns done well under 5 s, and the shell must be enabled once start
		// returns.
		assertEquals("done", WaitCursor.start(shell, () -> {
			sleep(300);
			return "done";
		}));
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertTrue(shell.getEnabled());

		// The shell is disposed after 100 ms while the 1 s task is still running, so start returns
		// null instead of the late result.
		Display.getDefault().timerExec(100, shell::dispose);
		assertNull(WaitCursor.start(shell, () -> {
			sleep(1000);
			return "late";
		}));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void dropStyleWithoutCopyMoveOrLink() {
		// DROP_DEFAULT has none of the copy, move or link bits, so the string is ???.
		assertEquals("???", DndUtil.getDndStyleString(DND.DROP_DEFAULT));
	}

	@Test
	public void inputsOfOtherKindsDiffer() {
		// equals against a String, or against another combination kind, is false, and a
		// GestureCombination built from g prints as [null].
		assertFalse(new KeyCombination().equals("a"));
		assertFalse(new MouseCombination().equals(new GestureCombination("g")));
		assertEquals("[null]", new GestureCombination("g").toString());
	}
}
