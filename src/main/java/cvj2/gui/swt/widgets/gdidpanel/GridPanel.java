/*
 * Builds a composite with a header above a double-buffered canvas and a custom vertical scrollbar
 * beside both, then ties them to a GridSelection that holds focus, selection and scroll state. The
 * constructor creates the widgets, and postCreateComponents then creates the input and paint
 * handlers. It installs placeholder model and painters through setData, so selection is set before
 * any public method is called. Each setData builds a new GridSelection and passes it to both
 * handlers. Scrollbar moves go to selection.setScrollIndex, canvas resizes go to setCanvasArea,
 * and paint events go to paintHandler.
 */
package cvj2.gui.swt.widgets.gdidpanel;

import cvj2.gui.swt.widgets.CustomScrollbar;
import cvj2.gui.swt.widgets.DoubleBufferedCanvas;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GridPanel extends Composite {

    /**
     * キャンバス数値系データ更新リスナー。<br>
     * いつ更新されたか分かればいいだけだから渡すデータは数値でOK。
     */
	public interface ModelListener {
		/**
		 * GridSelection's implementation redraws only the cell at ix, so ix is treated as a data
		 * index.
		 */
		void dataChanged(int ix);
	}
	
	/**
	 * キャンバスへ連携可能なデータ構造をイメージ。
	 */
	public interface Model {
		/**
		 * GridSelection adds one listener when it is built and removes that same object before it
		 * is replaced, so a model must support removing a listener it was given.
		 */
		void addModelListener(ModelListener l);
		void removeModelListener(ModelListener l);
		Object get(int ix);
		/**
		 * Read once when a GridSelection is built, so a later change in size has no effect on the
		 * layout until setData is called again.
		 */
		int size();
	}
	
	/**
	 * カスタムキャンバスリスナー。
	 */
	public interface GridSelectionListener {
		void selectionUpdated();
	}
	
	public interface ColumnSelectionListener {
		void columnSelected(int column);
	}
	
	public interface ColumnPainter {
		public int[] getColumnWidths(int baseWidth);
		public int getColumnHeight(Control c);
		public Object getColumnData(int column);
		public boolean paintControl(GC gc, Rectangle bounds, Object data, int column, boolean selected);
	}
	
    /**
     * キャンバスペインター。<br>
     * 各セルの描画方法を知っているクラス。
     */
	public interface CellPainter {
		/**
		 * 指定したデータの描画処理を行う。
		 */
		public void paintControl(GC gc, Rectangle cellRect, Object data, int dataIndex, boolean selected, boolean focused);
		/**
		 * 一マスのサイズを返す。<br>
		 * 実際の高さ幅をここで指定できる。幅が0以下であればキャンバスの幅になる。
		 */
		public Point getCellSize();
	}
	
	private DoubleBufferedCanvas canvas;
	private CustomScrollbar scroll;
	private GridListHeader header;
	private GridSelection selection;
	private GridInputHandler inputHandler;
	private GridPaintHandler paintHandler;
	private GridSelectionListener selListener;
	/**
	 * Both stay null unless the constructor got a dndStyle other than SWT.NONE.
	 */
	private DragSource dragSource;
	private DropTarget dropTarget;
	

	public enum MouseScrollType {
		LINE("1行"),
		HALF_PAGE("1/2ページ"),
		PAGE("1ページ"),
		;
		private String name;
		private MouseScrollType(String name)
		{
			this.name = name;
		}
		public String toString() {
			return name;
		}
	}
	
	/**
	 * キャンバスの内容に対するモデルを登録する。<br>
	 * すでにモデルが登録されている場合は上書きする。
	 * @param model キャンバスの内容データ連携。
	 * @param painter キャンバスの描画処理クラス。
	 * @param indent キャンバスの内容の左上の余白。
	 */
	public void setData(final Model model, CellPainter painter, Point indent, ColumnPainter columnData) {
		Log.start();
		// Each call builds a fresh GridSelection from the model's current size, so focus,
		// selection and scroll position all start over. The old one stops listening to its model.
		if (selection != null) {
			selection.removeModelListener();
		}
		// The cell size is taken from the painter only here; later resizes reuse this value
		// through GridSelection.
		selection = new GridSelection(canvas, scroll, model,
			painter.getCellSize());
		// The stored listener is applied again because the previous selection, which held it, has
		// just been dropped.
		selection.setSelectionListener(selListener);
		// The GridSelection constructor lays out against a 1x1 area; this call recomputes columns
		// and visible rows for the real client area while keeping the freshly reset focus.
		selection.setCanvasArea(canvas.getClientArea());
		inputHandler.setup(selection);
		paintHandler.setup(model, painter, selection, indent);
		header.setColumnData(columnData);
		layout();
	}
	
	public DragSource getDragSource() {
		return dragSource;
	}
	
	public DropTarget getDropTarget() {
		return dropTarget;
	}
	
	/**
	 * キャンバス内のセレクション処理を行うクラスを直接を取得する。
	 */
	public GridSelection getSelection() {
		return selection;
	}
	
	/**
	 * Only stored and returned here; changing it does nothing to the grid by itself.
	 */
	private MouseScrollType mouseScrollType = MouseScrollType.HALF_PAGE;
	public void setMouseScrollType(MouseScrollType type) {
		mouseScrollType = type;
	}
	public MouseScrollType getMouseScrollType() {
		return mouseScrollType;
	}
	
	public void setSelectionListener(GridSelectionListener l) {
		// Kept in a field so the next setData passes it to the new selection; selection is never
		// null here because the constructor already ran setData.
		selListener = l;
		selection.setSelectionListener(l);
	}
	
	public void setColumnSelectionListener(ColumnSelectionListener l) {
		header.setColumnSelectionListener(l);
	}
	
	/**
	 * スクロールバーの背景ペイントを変更するリスナー登録。
	 */
	public void setScrollBgPaintListener(PaintListener l) {
		scroll.setBgPaintListener(l);
	}

	/**
	 * キャンバスのコンポーネント事後設定を行う。
	 */
	private void postCreateComponents(int dndStyle) {
		if (dndStyle != SWT.NONE) {
			// Both attach to the canvas, so drags start and drops land on the cell area rather
			// than on the header or scrollbar.
			dragSource = new DragSource(getCanvas(), dndStyle);
			dropTarget = new DropTarget(getCanvas(), dndStyle);
		}
		// The handlers must exist before setData, which calls setup on both; the input handler is
		// created after dragSource so it receives it, or null without drag and drop.
		inputHandler = new GridInputHandler(this, canvas, dragSource);
		paintHandler = new GridPaintHandler();
		setData(new NullModel(), new NullCellPainter(), new Point(0, 0), new NullColumnPainter());
	}
	
	/**
	 * スクロールバー操作に反応してスクロール位置を更新する。
	 */
	private void scrollUpdated() {
		// The scrollbar value is a row index; setScrollIndex clamps it and redraws the whole
		// canvas when it changed.
		selection.setScrollIndex(scroll.getSelection());
	}

	@Override
	public boolean setFocus() {
		return canvas.setFocus();
	}
	
	@Override
	public void setFont(Font font) {
		// The font is passed on to the canvas and header explicitly, since setFont on the
		// composite alone does not change them.
		super.setFont(font);
		getCanvas().setFont(font);
		getHeader().setFont(font);
	}
	
	public GridPanel(Composite parent, int style) {
		this(parent, style, SWT.NONE);
	}
	
	/**
	 * キャンバス作成。
	 */
	public GridPanel(Composite parent, int style, int dndStyle) {
		super(parent, style);

		// Two columns with no margins or spacing, so the header and canvas share the left column
		// and the scrollbar fills the right one.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);
		
		header = new GridListHeader(this, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		scroll = new CustomScrollbar(this, SWT.VERTICAL | SWT.BORDER);
		scroll.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Log.ut(scroll.getBounds());
			}
		});
		scroll.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				scrollUpdated();
			}
		});
		// The scrollbar spans both rows, so it runs beside the header as well as the canvas, with
		// a fixed hint of 16 pixels.
		GridData gd_scroll = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 2);
		gd_scroll.widthHint = 16;
		scroll.setLayoutData(gd_scroll);
		
		canvas = new DoubleBufferedCanvas(this, SWT.NONE);
		canvas.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// A resize recomputes columns, visible rows and scrollbar range without resetting
				// focus or selection.
				selection.setCanvasArea(canvas.getClientArea());
			}
		});
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				paintHandler.redrawAllCells(e);
			}
		});
		canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		// Must run last, since it uses the canvas and scroll created above.
		postCreateComponents(dndStyle);
	}
	
	public Canvas getCanvas() {
		return canvas;
	}
	
	protected CustomScrollbar getScroll() {
		return scroll;
	}
	
	public GridListHeader getHeader()
	{
		return header;
	}
	
	/**
	 * A single column as wide as the given width, 24 pixels high, drawing nothing.
	 */
	public static class NullColumnPainter implements ColumnPainter {
		public int[] getColumnWidths(int baseWidth)
		{
			return new int[]{baseWidth};
		}
		public int getColumnHeight(Control control)
		{
			return 24;
		}
		public Object getColumnData(int column)
		{
			return "DUMMY HEADER";
		}
		@Override
		public boolean paintControl(GC gc, Rectangle bounds, Object data, int column, boolean selected)
		{
			return false;
		}
	}

	/**
	 * キャンバス初期化実績が無い場合のダミーモデル。<br>
	 * 業務処理上は意味を成さない。
	 */
	private static class NullModel implements Model {
		public void addModelListener(final ModelListener l) {}
		public void removeModelListener(final ModelListener l) {}
		public Object get(final int ix) { return null; }
		public int size() { return 0; }
	}
	
	/**
	 * キャンバス初期化実績が無い場合のダミーペインター。<br>
	 * 業務処理上は意味を成さない。
	 */
	private static class NullCellPainter implements CellPainter {
		public void paintControl(final GC gc, final Rectangle cellRect, final Object data, final int dataIndex, final boolean selected, final boolean focused) {}
		/**
		 * A 1x1 cell keeps the divisions by cell width and height in GridSelection away from zero.
		 */
		public Point getCellSize() { return new Point(1, 1); }
	}

}
