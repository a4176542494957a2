/*
 * Shared drawing base for list panel cell painters. The constructor measures the panel's font
 * height once for subclasses. drawIconAndFilename clips to a cell, optionally draws a square type
 * icon and writes the file name after it. drawIcon picks that icon by file kind and scales it to
 * the requested size.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.gui.util.ExtIcons;
import cvj2.file.fs.FileInfo;
import cvj2.gui.swt.util.GCX;
import cvj2.gui.swt.util.SWTUtil;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * ListPanelをペイントする処理の共通部分
 */
public abstract class ListPanelPainter implements GridPanel.CellPainter {
	protected ListPanel listPanel;
	/**
	 * Icons and colours come from SWTResourceManager's shared cache, looked up relative to this
	 * class.
	 */
	protected Image iconArchive = SWTResourceManager.getImage(getClass(), "archive.png");
	protected Image iconFolder = SWTResourceManager.getImage(getClass(), "folder.png");
	protected Image iconFile = SWTResourceManager.getImage(getClass(), "file.png");
	protected Image iconPict = SWTResourceManager.getImage(getClass(), "pict.png");
	
	// 選択されているもの
	protected Color selBg = SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION);
	protected Color selFg = SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION_TEXT);
	
	protected Color border = SWTResourceManager.getColor(SWT.COLOR_WIDGET_BORDER);
	protected Color fg = SWTResourceManager.getColor(SWT.COLOR_LIST_FOREGROUND);
	protected Color bg = SWTResourceManager.getColor(SWT.COLOR_LIST_BACKGROUND);
	protected int fontHeight;

	public ListPanelPainter(ListPanel lp) {
		super();
		listPanel = lp;

		// A temporary GC is created only to read the font metrics and is disposed straight after.
		GC gc = new GC(lp);
		FontMetrics fm = gc.getFontMetrics();
		Log.d(gc.getFont().getFontData()[0], ", ", SWTUtil.toString(fm));
		fontHeight = fm.getHeight();
		gc.dispose();
	}
	
	/**
	 * アイコン + ファイル名を描画範囲に描画
	 * @param rect 描画範囲
	 * @param showIcon アイコンを出すかどうか
	 */
	public void drawIconAndFilename(GCX gcx, FileInfo f, Rectangle rect, boolean showIcon, boolean isSelected) {
		Config conf = Config.get();

		// Clipping to the cell cuts long names off at its edge.
		gcx.setClipping(rect);
		if (showIcon) {
			drawIcon(gcx, f, rect.x, rect.y, rect.height);
		}
		gcx.setForeground(isSelected ? selFg : fg);
		// The icon is drawn as a square of side rect.height, so the text shifts right by that
		// amount. With height 20 and left margin 2, the name starts at x+22.
		gcx.drawString(
				f.getName(),
				rect.x + conf.getMainWindowListMarginLeft() + (showIcon ? rect.height : 0),
				rect.y + conf.getMainWindowListMarginTop());
	}
	
	/** 書庫・フォルダ・非画像ファイル・画像ファイルアイコンを描画 */
	public void drawIcon(GCX gcx, FileInfo f, int x, int y, int size) {
		Image image;
		// Archive roots are checked before directories, so an archive root gets the archive icon
		// even if it also reports being a directory.
		if (f.isArchiveRoot()) {
			image = iconArchive;
		} else if (f.isDirectory()) {
			image = iconFolder;
		} else if (f.isImageFile()) {
			image = iconPict;
		} else {
			// Other files try the extension icon first and fall back to the generic file icon when
			// none is found.
			image = ExtIcons.instance().find(f.getName());
			if (image == null) {
				image = iconFile;
			}
		}
		ImageData id = image.getImageData();
		// The whole source image is scaled to a size×size square.
		gcx.drawImage(image,
				0, 0, id.width, id.height,
				x, y, size, size);
	}
}
