/*
 * Colours the list panel's scrollbar area to show how far the file data has been loaded. Each file
 * of the sorted list maps to a vertical slice of the paint rectangle. Files are counted as loaded
 * or not: with thumbnails, that means attributes are known and either no thumbnail is needed or it
 * is cached; otherwise, attributes are known. Each pixel band is filled by majority.
 */
package cvj2.app.gui.widgets;

import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.gui.data.FileListModel;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoList;
import cvj2.gui.swt.util.GCX;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * ListPanelのスクロールバーに、読み込まれ状態によって色を付ける
 */
public class ListPanelScrollBgPainter implements PaintListener {
	private FileListModel model;
	private boolean isThumbnailMode;
	private Color readBg = SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND);
	private Color unreadBg = SWTResourceManager.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

	/** @param model ソートされたもの */
	public ListPanelScrollBgPainter(FileListModel model, boolean isThumbnailMode) {
		this.model = model;
		this.isThumbnailMode = isThumbnailMode;
	}

	@Override
	public void paintControl(PaintEvent e) {
		GCX gcx = new GCX(e.gc);
		Rectangle rect = (Rectangle)e.data;

		FileInfoList list = model.getSortedList();
		int oldY = rect.y;
		int read = 0;
		int unread = 0;
		for (int i = 0; i < list.size(); i++) {
			// This is the bottom of file i's slice. With height 100 and 400 files, four files
			// share each pixel row before newY advances.
			int newY = (int)(rect.y + (double)rect.height * (i+1) / list.size());

			boolean dataOk = false;
			FileInfo f = list.get(i);
			if (isThumbnailMode) {
				if (f.isAttributeInitialized()) {
					// サムネイル対象外か、もうサムネイルキャッシュにある
					dataOk = !f.mayGetThumbnail() || 
							BackgroundImageLoader.instance().existsInThumbCache(f);
				}
			} else {
				dataOk = f.isAttributeInitialized();
			}
			if (dataOk) {
				read++;
			} else {
				unread++;
			}

			// A band is painted only when the next file starts a new pixel row. Ties count as
			// loaded, and the counters reset for the next band.
			if (newY != oldY) {
				paint(gcx, rect, oldY, newY, read >= unread);
				read = 0;
				unread = 0;
				oldY = newY;
			}
		}

		// The remaining files are painted down to the bottom edge. An empty list paints the whole
		// area as loaded, since 0 >= 0.
		paint(gcx, rect, oldY, rect.y + rect.height, read >= unread);
	}

	private void paint(GCX gcx, Rectangle rect, int oldY, int newY, boolean read) {
		gcx.setBackground(read ? readBg : unreadBg);
		gcx.fillRectangle(rect.x, oldY, rect.width, newY - oldY);
	}

}
