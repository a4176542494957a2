/*
 * Shows a modal dialog that lists the entries of the `ThumbnailCache` singleton in a `GridPanel`,
 * with a path-prefix filter, column sorting and deletion of the selected entries. Setup is
 * deferred to the first resize of the dialog area. At that point `initializeDialog` measures
 * column widths and row height, loads the list and focuses the first row under `curDir`. Each
 * change (filter, refresh, sort, delete) goes through `refreshList`. It rebuilds a snapshot `Data`
 * plus new painters, and these read the shared fields `columnWidths`, `listRowHeight`,
 * `sortColumn` and `sortAscend`.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.Config;
import cvj2.app.file.thumbnail.ThumbnailCache;
import cvj2.app.gui.util.MsgBox;
import cvj2.file.fs.FileInfo;
import cvj2.gui.swt.util.GCX;
import cvj2.gui.swt.widgets.WidgetPaintUtil;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ThumbnailDialog extends CommonDialog {
	private Text text_filter;
	private GridPanel gridPanel;
	private final String[] columnNames = {"更新ID","サイズ","パス"};
	/**
	 * Sample strings used only to measure the first two column widths; the empty third entry lets
	 * the path column's minimum come from its header alone.
	 */
	private final String[] columnDatas = {" 00000000 "," 9999 x 9999 ",""};
	/**
	 * `columnWidths0` holds the measured fixed widths; `columnWidths` is the array handed to
	 * `GridPanel` and also read by `CellPainter` to place each column's text.
	 */
	private int[] columnWidths0 = new int[3];
	private int[] columnWidths = new int[3];
	private int listRowHeight;
	private Column column;
	private Data data;
	private CellPainter cellPainter;
	/**
	 * The default sort is by path (column 2), ascending.
	 */
	private int sortColumn = 2;
	private boolean sortAscend = true;
	/**
	 * Null means no filter; the filter button sets it and the refresh button clears it.
	 */
	private String filter = null;
	private FileInfo curDir;
	/**
	 * Guards `initializeDialog`, which is called on every resize but must run once.
	 */
	private boolean initialized = false;
	private Label label_comment;

	/**
	 * `id` is the 1-based position in `getAll()` order, assigned before filtering. Filtered or
	 * sorted rows keep the same number within one refresh.
	 */
	private class RowData {
		int id;
		ThumbnailCache.Info info;
	}

	/**
	 * An immutable snapshot, so listener registration is ignored; `refreshList` replaces the whole
	 * model instead of notifying.
	 */
	private class Data implements GridPanel.Model {
		RowData[] list;
		public Data(RowData[] list) {
			this.list = list;
		}
		@Override
		public void addModelListener(GridPanel.ModelListener listener) {
		}

		@Override
		public void removeModelListener(GridPanel.ModelListener listener) {
		}

		@Override
		public Object get(int index) {
			return list[index];
		}

		@Override
		public int size() {
			return list.length;
		}
	}

	private class Column implements GridPanel.ColumnPainter {
		public int[] getColumnWidths(int headerWidth) {
			columnWidths[0] = columnWidths0[0];
			columnWidths[1] = columnWidths0[1];
			// The path column takes whatever width is left. Example: header 600, fixed widths 80
			// and 110, giving 410.
			columnWidths[2] = headerWidth-columnWidths[0]-columnWidths[1];
			return columnWidths;
		}

		@Override
		public int getColumnHeight(Control control) {
			return listRowHeight;
		}

		@Override
		public Object getColumnData(int column) {
			return columnNames[column];
		}

		@Override
		public boolean paintControl(GC gc, Rectangle rect, Object data, int column, boolean isSelected) {
			Config c = Config.get();
			GCX gcx = new GCX(gc);
			WidgetPaintUtil.drawButtonBg(gcx, rect.x, rect.y, rect.width, rect.height, isSelected);
			gcx.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
			gcx.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
			// Only the current sort column gets a direction marker appended after the space.
			String str = data+" "+(sortColumn != column ? "" : (sortAscend ? "△" : "▽"));
			gcx.drawString(str, rect.x+c.getMainWindowListMarginLeft(), rect.y);
			WidgetPaintUtil.drawButtonFg(gcx, rect.x, rect.y, rect.width, rect.height, isSelected);
			return true;
		}
	}

	private class CellPainter implements GridPanel.CellPainter {
		public void paintControl(GC gc, Rectangle rect, Object data, int dataIndex, boolean isSelected, boolean hasFocus) {
			Config c = Config.get();
			GCX gcx = new GCX(gc);
			RowData row = (RowData)data;
			gcx.setForeground(SWTResourceManager.getColor(isSelected ? 27 : 24));
			gcx.setBackground(SWTResourceManager.getColor(isSelected ? 26 : 25));
			gcx.fillRectangle(rect.x, rect.y, rect.width+1, rect.height+1);
			String id = row.id+" ";
			String size = row.info.targetSize.width+" x "+row.info.targetSize.height;
			// Right-aligns the id inside the first column: column start plus column width, minus
			// text width, minus margin.
			gcx.drawString(id, rect.x+columnWidths[0]-gcx.stringExtent(id).x-c.getMainWindowListMarginLeft(), rect.y);
			gcx.drawString(size, rect.x+columnWidths[0]+c.getMainWindowListMarginLeft(), rect.y);
			gcx.drawString(row.info.absolutePath, rect.x+columnWidths[0]+columnWidths[1]+c.getMainWindowListMarginLeft(), rect.y);
			if (hasFocus)
				gcx.drawFocus(rect.x, rect.y, rect.width, rect.height);
		}
		@Override
		public Point getCellSize() {
			// Only the height matters here; it comes from `listRowHeight`, computed in
			// `initializeDialog`.
			return new Point(0,listRowHeight);
		}
	}

	public ThumbnailDialog(Shell parentShell, FileInfo curDir) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.TITLE | SWT.RESIZE);
		this.curDir = curDir;
	}

	/**
	 * Runs on the first resize so that `gridPanel` exists and a `GC` can be created on it for font
	 * measurement.
	 */
	private void initializeDialog(ControlEvent e) {
		if (initialized)
			return;
		initialized = true;
		getShell().setText("サムネイルキャッシュファイル一覧");
		if (curDir != null)
			getText_filter().setText(curDir.getAbsolutePath());

		getGridPanel().setColumnSelectionListener(new GridPanel.ColumnSelectionListener() {
			@Override
			public void columnSelected(int columnIndex) {
				gridPanel_columnSelected(columnIndex);
			}
		});
		Config c = Config.get();
		GC gc = new GC(gridPanel);
		FontMetrics fm = gc.getFontMetrics();
		int fontHeight = fm.getHeight();
		for (int i=0; i<columnNames.length; i++) {
			columnWidths0[i] = 0;
			// Each width is the larger of header text and sample text, plus the left margin on
			// both sides. Example: header 40, sample 70, margin 4, giving 78.
			columnWidths0[i] = Math.max(columnWidths0[i], gc.textExtent(columnNames[i]).x);
			columnWidths0[i] = Math.max(columnWidths0[i], gc.textExtent(columnDatas[i]).x);
			columnWidths0[i] += c.getMainWindowListMarginLeft() * 2;
		}
		gc.dispose();
		// Row height is font height plus top and bottom margins; the header uses the same height.
		listRowHeight = fontHeight + c.getMainWindowListMarginTop() + c.getMainWindowListMarginBottom();

		// The first load is unfiltered; the `curDir` path is only prefilled into the text box, not
		// applied as a filter.
		button_refresh_widgetSelected(null);
		String find = getText_filter().getText();
		// Focuses the first row in sorted order whose path starts with the text box content; if
		// none matches, focus is left unchanged.
		for (int i=0; i<data.list.length; i++) {
			if (data.list[i].info.absolutePath.startsWith(find)) {
				getGridPanel().getSelection().setFocusIndex(i);
				break;
			}
		}
	}

	private void button_filter_widgetSelected(SelectionEvent e) {
		filter = getText_filter().getText();
		refreshList();
	}

	private void button_refresh_widgetSelected(SelectionEvent e) {
		filter = null;
		refreshList();
	}

	private void button_delete_widgetSelected(SelectionEvent e) {
		try {
			// Indices point into the current `data.list` snapshot, so they must be resolved before
			// `refreshList` replaces it. If `remove` throws midway, earlier removals stay but the
			// list is not refreshed.
			for (int i : getGridPanel().getSelection().getSelectedIndices()) {
				ThumbnailCache.instance().remove(data.list[i].info);
			}
			refreshList();
		}
		catch (IOException ex) {
			MsgBox.error("エラー", "サムネイル削除中にエラーが発生しました。\n"+ex.getMessage());
		}
	}

	/**
	 * Clicking the current column flips the direction; another column starts ascending. The header
	 * is redrawn so its marker updates.
	 */
	private void gridPanel_columnSelected(int columnIndex) {
		if (sortColumn == columnIndex)
			sortAscend = !sortAscend;
		else {
			sortColumn = columnIndex;
			sortAscend = true;
		}
		getGridPanel().getHeader().redraw();
		refreshList();
	}

	private void gridPanel_keyPressed(KeyEvent e) {
		getGridPanel().traverse(SWT.TRAVERSE_NONE, e);
		// Alt+1～3でソートの切り替え
		if (e.stateMask == SWT.ALT) {
			if (e.keyCode == '1') gridPanel_columnSelected(0);
			if (e.keyCode == '2') gridPanel_columnSelected(1);
			if (e.keyCode == '3') gridPanel_columnSelected(2);
		}

		// Delete and F5 act only when no modifier key is held.
		if (e.stateMask == 0) {
			if (e.keyCode == SWT.DEL) button_delete_widgetSelected(null);
			if (e.keyCode == SWT.F5) button_refresh_widgetSelected(null);
		}
	}

	private void refreshList() {
		ThumbnailCache.Info[] infos = ThumbnailCache.instance().getAll();
		ArrayList<RowData> list = new ArrayList<RowData>();
		for (int i=0; i<infos.length; i++) {
			RowData d = new RowData();
			// Numbering comes before the filter check, so ids reflect position in the full cache
			// list.
			d.id = i+1;
			d.info = infos[i];
			if (filter==null || d.info.absolutePath.startsWith(filter))
				list.add(d);
		}
		// ソート
		Collections.sort(list, new Comparator<RowData>() {
			@Override
			public int compare(RowData r1, RowData r2) {
				// Column 0 compares ids; column 1 compares pixel area; column 2 compares paths.
				// Example: 100x200 (area 20000) sorts before 150x150 (area 22500) when ascending.
				if (sortColumn == 0) {
					return Integer.valueOf(r1.id).compareTo(r2.id) * (sortAscend ? 1 : -1);
				}
				if (sortColumn == 1) {
					int a1 = r1.info.targetSize.width * r1.info.targetSize.height;
					int a2 = r2.info.targetSize.width * r2.info.targetSize.height;
					int x = Integer.valueOf(a1).compareTo(a2) * (sortAscend ? 1 : -1);
					if (x!=0) return x;
				}
				if (sortColumn == 2) {
					int x = r1.info.absolutePath.compareTo(r2.info.absolutePath) * (sortAscend ? 1 : -1);
					if (x!=0) return  x;
				}
				// Ties in size or path fall back to ascending id regardless of direction, keeping
				// the order deterministic.
				return Integer.valueOf(r1.id).compareTo(r2.id);
			}
		});
		// The painters are recreated each time but read the dialog's fields, so each new instance
		// draws the same way.
		data = new Data(list.toArray(new RowData[0]));
		column = new Column();
		cellPainter = new CellPainter();

		getGridPanel().setData(data, cellPainter, new Point(0,0), column);
		// Shows "filter: count" when filtered, otherwise just the count.
		getLabel_comment().setText((filter == null ? " " : filter+": ")+list.size()+" 件");
		getGridPanel().setFocus();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Resize of the parent is the trigger for the one-time initialization.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initializeDialog(e);
			}
		});
		Composite container = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new GridLayout(2, false));

		text_filter = new Text(composite, SWT.BORDER);
		text_filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnfilter = new Button(composite,SWT.NONE);
		btnfilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_filter_widgetSelected(e);
			}
		});
		btnfilter.setText("絞り込み(&F)");

		gridPanel = new GridPanel(container, SWT.BORDER);
		gridPanel.getCanvas().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				gridPanel_keyPressed(e);
			}
		});
		gridPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		new Label(gridPanel, SWT.NONE);

		Composite composite_1 = new Composite(container, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		composite_1.setLayout(new GridLayout(3, false));

		Button btnRefresh = new Button(composite_1, SWT.NONE);
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_refresh_widgetSelected(e);
			}
		});
		btnRefresh.setText("再表示(&R)");

		Button btndelete = new Button(composite_1, SWT.NONE);
		btndelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_delete_widgetSelected(e);
			}
		});
		btndelete.setText("削除(&D)");

		label_comment = new Label(composite_1, SWT.NONE);
		label_comment.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label_comment.setText(" ");

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar holds a single default Close button mapped to `OK_ID`.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(700, 520);
	}

	private Text getText_filter() {
		return text_filter;
	}

	private GridPanel getGridPanel() {
		return gridPanel;
	}

	private Label getLabel_comment() {
		return label_comment;
	}
}
