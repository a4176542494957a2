/*
 * Paints one file row of the list view: a background, an icon and name in the first column, the
 * other attribute columns, a border and an optional focus mark. Column widths come from the column
 * painter and are cached until the row width changes. Each attribute column is clipped to its
 * inset rectangle and filled from the column kind. Dates and sizes are right-aligned; other text
 * is left-aligned.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.gui.data.FileListColumn;
import cvj2.app.gui.data.FileListModel;
import cvj2.file.fs.FileInfo;
import cvj2.file.util.FileUtil;
import cvj2.gui.swt.util.GCX;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * ListPanelの1行を描画する。CellPainterのうちアイコン+ファイル名+属性
 */
public class ListPanelRowPainter extends ListPanelPainter {
	private FileListModel model;
	private ListPanelColumnPainter columnPainter;
	/**
	 * Together with lastColumnWidths, this caches the last width computation, because every row in
	 * one paint usually has the same width.
	 */
	private int lastWidth = -1;
	private int[] lastColumnWidths;
	private SimpleDateFormat datef = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private DecimalFormat sizef = new DecimalFormat(",###");
	
	/**
	 * @param model ソートされたもの
	 */
	public ListPanelRowPainter(ListPanel gridPanel, FileListModel model, ListPanelColumnPainter columnPainter) {
		super(gridPanel);
		this.model = model;
		this.columnPainter = columnPainter;
	}
	
	@Override
	public void paintControl(GC gc, Rectangle rect, Object data, int dataIndex, boolean isSelected, boolean hasFocus) {
		GCX gcx = new GCX(gc);
		FileInfo f = (FileInfo)data;
		Config conf = Config.get();
		
		int[] columnWidths = null;
		if (rect.width == lastWidth)
			columnWidths = lastColumnWidths;
		if (columnWidths == null) {
			columnWidths = columnPainter.getColumnWidths(rect.width);
			lastWidth = rect.width;
			lastColumnWidths = columnWidths;
		}

		// 背景
		gcx.setBackground(isSelected ? selBg : bg);
		gcx.fillRectangle(rect);
		gcx.setForeground(isSelected ? selFg : fg);

		{ // アイコン+ファイル名
			int x = rect.x;
			int y = rect.y;
			// Column 0 always holds the icon and name, whatever its FileListColumn is.
			super.drawIconAndFilename(gcx, f, new Rectangle(x, y, columnWidths[0], rect.height),
					Config.get().isMainWindowListShowIcon(), isSelected);
			x += columnWidths[0];
			
			for (int i = 1; i < columnWidths.length; i++) { // 0は上で描画済み
				// Each cell is inset by the margins. With a column width of 100 and a left margin
				// of 3, r starts at x+3 and is 94 wide.
				Rectangle r = new Rectangle(
						x + conf.getMainWindowListMarginLeft(), 
						y + conf.getMainWindowListMarginTop(), 
						columnWidths[i] - conf.getMainWindowListMarginLeft() * 2,
						rect.height - conf.getMainWindowListMarginTop() - conf.getMainWindowListMarginBottom());
				gcx.setClipping(r);
				// The model's column array is indexed in step with columnWidths.
				paint(gcx, f, model.getColumns()[i], r);

				x += columnWidths[i];
			}

			gcx.setClipping(rect);
			
			gcx.setForeground(border);
			// The outline starts one pixel above the row and is one pixel taller than it.
			gcx.drawRectangle(rect.x, rect.y-1, rect.width, rect.height+1);
			
			if (hasFocus) {
				gcx.drawFocus(rect.x+1, rect.y, rect.width-2, rect.height-1);
			}
		}
	}

	private void paint(GCX gcx, FileInfo f, FileListColumn column, Rectangle r) {
		// Zero-width (hidden) columns draw nothing.
		if (r.width == 0)
			return;
		boolean left = true;
		String s = "";
		switch (column) {
		case DATE:
			s = datef.format(new Date(f.lastModified()));
			left = false;
			break;
		case SIZE:
			// Plain directories show an empty size; archive roots still show theirs.
			if (f.isDirectory() && !f.isArchiveRoot()) {
				break;
			}
			s = sizef.format(f.length());
			left = false;
			break;
		case EXT:
			s = FileUtil.splitBasenameExt(f.getName())[1];
			// The first character of the extension part is dropped only when the string is longer
			// than one character.
			if (s.length() > 1)
				s = s.substring(1);
			break;
		default:
			break;
		}
		if (left) {
			gcx.drawString(s, r.x, r.y);
		} else {
			// Right alignment: with r.x 10, r.width 80 and text 30 wide, drawing starts at x 60.
			int x = r.x + r.width - gcx.stringExtent(s).x;
			gcx.drawString(s, x, r.y);
		}
	}
	@Override
	public Point getCellSize() {
		Config c = Config.get();
		// Width 0 leaves the width to the grid; the height is font height plus both margins, for
		// example 15+2+2=19.
		return new Point(0, fontHeight + c.getMainWindowListMarginTop() + c.getMainWindowListMarginBottom());
	}

}
