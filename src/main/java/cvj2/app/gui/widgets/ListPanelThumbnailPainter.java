/*
 * Paints one list cell in thumbnail mode. It fills the cell background and, for unselected cells
 * when configured, paints a band in the image background colour over the thumbnail area. It then
 * draws the icon and filename in the strip below the thumbnail height and draws the thumbnail or a
 * placeholder icon clipped to the cell, followed by the border and the focus mark. Thumbnails come
 * from the model only when the background loader reports them cached; a running load task shows
 * the loading icon. getCellSize derives the cell from the configured thumbnail size plus font
 * height and margins.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.file.imgload.CachedImage;
import cvj2.app.gui.data.FileListModel;
import cvj2.file.fs.FileInfo;
import cvj2.gui.swt.util.GCX;
import cvj2.img.AWT2SWT;
import cvj2.img.ImageUtil;
import cvj2.img.SWT2AWT;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * サムネイル表示するときのペインタ。
 */
public class ListPanelThumbnailPainter extends ListPanelPainter {

    /**
     * Placeholder icons loaded from resources beside this class; which one is drawn depends on the
     * thumbnail branch reached in paintControl.
     */
    private Image iconNormalFile = SWTResourceManager.getImage(getClass(), "file.png");
    private Image iconNowLoading = SWTResourceManager.getImage(getClass(), "now_loading.png");
    private Image iconPictUnknown = SWTResourceManager.getImage(getClass(), "pict_unknown.png");
    private Image iconFolderUnknown = SWTResourceManager.getImage(getClass(), "folder_unknown.png");
    
    /**
     * Supplies cached thumbnails for entries and is set once by the constructor.
     */
    private FileListModel model;
    
    public ListPanelThumbnailPainter(ListPanel gridPanel, FileListModel model) {
        super(gridPanel);
        this.model = model;
    }

    /*
     * (非 Javadoc)
     * @see ListPanelPainter#paintControl(org.eclipse.swt.graphics.GC, org.eclipse.swt.graphics.Rectangle, java.lang.Object, int, boolean, boolean)
     */
    @Override
    public void paintControl(GC gc, Rectangle rect, Object data, int dataIndex, boolean isSelected, boolean hasFocus) {
        GCX                 gcx = new GCX(gc);
        FileInfo            f = (FileInfo)data;
        
        Config  conf = Config.get();

        // 背景
        gcx.setBackground(isSelected ? selBg : bg);
        gcx.fillRectangle(rect);
        
        // The band is one pixel taller than the thumbnail height and never reaches the filename
        // strip; the background is reset afterwards so the following drawing uses the cell colour.
        if (!isSelected && conf.isDrawThumbnailBackground()) {
            gcx.setBackground(SWTResourceManager.getColor(AWT2SWT.toRGB(conf.getImageBackgroundColor())));
            gcx.fillRectangle(rect.x, rect.y, rect.width, conf.getMainWindowThumbnailSizeY() + 1);
            gcx.setBackground(isSelected ? selBg : bg);
        }

        // アイコン & ファイル名
        super.drawIconAndFilename(
                gcx, f,
                new Rectangle(
                        rect.x,
                        rect.y + conf.getMainWindowThumbnailSizeY(),
                        rect.width,
                        rect.height - conf.getMainWindowThumbnailSizeY()),
                conf.isMainWindowThumbnailShowIcon(),
                isSelected
                );
        
        // サムネイル
        gcx.setClipping(rect);
        // Entries that cannot have a thumbnail get the generic file icon without asking the
        // loader.
        if (f.mayGetThumbnail()) {
            CachedImage img = null;
            if (BackgroundImageLoader.instance().existsInThumbCache(f)) {
                img = model.getThumbnail(f);
                // A null thumbnail or a failed ref() is treated as not yet usable, so the loading
                // icon is shown; after a successful ref() the finally block always calls unref(),
                // even if drawing throws.
                if (img == null || !img.ref()) {
                    gcx.drawImage(iconNowLoading, rect.x, rect.y);
                } else {
                    try {
                        Rectangle imgDrawArea = new Rectangle(rect.x, rect.y,
                                conf.getMainWindowThumbnailSizeX(), conf.getMainWindowThumbnailSizeY());
                        // ImageUtil works on AWT rectangles, so the area is converted there and
                        // back. Only the x and y of the fitted rectangle are used to position the
                        // image.
                        Rectangle imgDrawRect = AWT2SWT.toRectangle(
                                ImageUtil.calcImageFitRect(img.getSize(),
                                        SWT2AWT.toRectangle(imgDrawArea)));
                        gcx.drawImage(img.getImage(), imgDrawRect.x, imgDrawRect.y);
                    } finally {
                        img.unref();
                    }
                }
            } else if (BackgroundImageLoader.instance().existsThumbnailRunTask(f)) {
                gcx.drawImage(iconNowLoading, rect.x, rect.y);
            } else
                if (f.isDirectory()) {
                gcx.drawImage(iconFolderUnknown, rect.x, rect.y);
            } else {
                gcx.drawImage(iconPictUnknown, rect.x, rect.y);
            }
        } else {
            gcx.drawImage(iconNormalFile, rect.x, rect.y);
        }
        // The border is one pixel wider and taller than rect, so the cell clip is cleared for it.
        gcx.setClipping(null);
        
        // The border and the focus mark are drawn after clipping is cleared; the focus mark is
        // inset by one pixel on each side so it lies inside the border.
        gcx.drawRectangle(rect);
        if (hasFocus) {
            gcx.drawFocus(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
        }
    }

    @Override
    public Point getCellSize() {
        Config  c = Config.get();
        // For example, a 120x90 thumbnail with font height 12 and margins 2 and 3 gives a 120x107
        // cell; the width is the thumbnail width alone.
        Point   p = new Point(c.getMainWindowThumbnailSizeX(), c.getMainWindowThumbnailSizeY());
        p.y = p.y + fontHeight + c.getMainWindowListMarginTop() + c.getMainWindowListMarginBottom();
        return p;
    }
}
