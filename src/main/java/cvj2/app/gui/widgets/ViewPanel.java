/*
 * Image viewer panel: a double-buffered canvas with horizontal and vertical scrollbars overlaid on
 * its right and bottom edges. Key and mouse presses on the canvas are passed to the command
 * handler as combinations, and painting is delegated to ViewPanelPainter. The view state lives in
 * the current list panel; getCurrentTabState returns a clone and setCurrentTabState stores a clone
 * and redraws, so callers edit a copy and commit it. A timer re-armed every 100 ms hides the
 * scrollbars once the visible time after the last zoom or move has passed, and hides the cursor in
 * fullscreen after the mouse has been idle. loadForwardImage queues preloads of upcoming images
 * within a memory budget and cancels load tasks that are no longer wanted.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.file.imgload.CachedImage;
import cvj2.app.file.imgload.ImageLoadProperty;
import cvj2.app.gui.window.WindowController;
import cvj2.app.gui.window.WindowSelector;
import cvj2.app.gui.window.view.ViewWindowCommandHandler;
import cvj2.app.gui.window.view.ViewWindowFullscreen;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoList;
import cvj2.gui.swt.ui.input.KeyCombination;
import cvj2.gui.swt.ui.input.MouseCombination;
import cvj2.gui.swt.util.NullCursor;
import cvj2.gui.swt.widgets.CustomScrollbar;
import cvj2.gui.swt.widgets.DoubleBufferedCanvas;
import cvj2.gui.swt.widgets.gdidpanel.GridSelection;
import cvj2.img.SWT2AWT;
import cvj2.util.Log;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 標準ビューワ
 */
public class ViewPanel extends Composite {

    private DoubleBufferedCanvas canvas;
    private CustomScrollbar scrollV;
    private CustomScrollbar scrollH;
    
    private ViewWindowCommandHandler    cmdHandler;
    private WindowController wndController;
    private ViewPanelPainter painter;
    /**
     * Set by showScrollbar. Starting at 0 places the first visibility check far in the past, so
     * the scrollbars start out hidden.
     */
    private long lastZoomEventTime = 0;
    /**
     * Starts at construction time so the cursor is not hidden immediately.
     */
    private long lastMouseMoveTime = new Date().getTime();
    
    private String statusMessage = "";
    
    @Override
    protected void checkSubclass() {
    }
    
    /**
     * Create the composite
     * @param parent
     * @param cmdHandler
     * @param wndController
     */
    public ViewPanel(Composite parent, ViewWindowCommandHandler cmdHandler, WindowController wndController) {
        super(parent, SWT.NONE);

        this.cmdHandler = cmdHandler;
        this.wndController = wndController;
        
        scrollV = new CustomScrollbar(this, SWT.BORDER | SWT.VERTICAL);
        // Placeholder bounds; layoutControl replaces them on every resize.
        scrollV.setBounds(305, 28, 25, 144);
        
        scrollH = new CustomScrollbar(this, SWT.BORDER | SWT.HORIZONTAL);
        scrollH.setBounds(53, 174, 221, 30);
        
        // NO_BACKGROUND means SWT does not clear the canvas before painting, so the painter must
        // cover the whole area.
        canvas = new DoubleBufferedCanvas(this, SWT.NO_BACKGROUND);
        canvas.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                canvas_mouseMove(e);
            }
        });
        canvas.setBounds(35, 28, 279, 163);
        super.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                layoutControl();
            }
        });
        canvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                canvas_keyPressed(e);
            }
        });
        canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                canvas_mouseDown(e);
            }
        });
        canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                canvas_paintControl(e);
            }
        });

        // Runs last because it creates the painter that the paint listener calls.
        initializeData();
    }

    
    /**
     * The canvas fills the client area, and each bar is a 16-pixel strip shortened by 16 so the
     * two do not overlap in the corner. For example, an 800x600 area puts the vertical bar at
     * x=784 with height 584 and the horizontal bar at y=584 with width 784.
     */
    private void layoutControl() {
        int scrollWidth = 16;
        Rectangle rect;
        
        rect = super.getClientArea();
        canvas.setBounds(super.getClientArea());
        
        rect.x = rect.x + rect.width - scrollWidth;
        rect.width = scrollWidth;
        rect.height -= scrollWidth;
        scrollV.setBounds(rect);
        
        rect = super.getClientArea();
        rect.y = rect.y + rect.height - scrollWidth;
        rect.height = scrollWidth;
        rect.width -= scrollWidth;
        scrollH.setBounds(rect);
    }
    
    private void canvas_mouseMove(MouseEvent e) {
        lastMouseMoveTime = new Date().getTime();
    }

    /**
     * マウスが押されたときに呼ばれる。
     * @param e
     */
    protected void canvas_mouseDown(MouseEvent e) {
        Log.start(e);
        cmdHandler.handle(new MouseCombination(e));
    }

    private void canvas_keyPressed(KeyEvent e) {
        Log.start(e);
        cmdHandler.handle(new KeyCombination(e));
    }

    private void canvas_paintControl(PaintEvent e) {
        painter.paintControl(e);
    }

    /**
     * 初期化
     */
    private void initializeData() {
        painter = new ViewPanelPainter(this);
        getCanvas().setFont(Config.get().getFont());
        // The bars share space with the canvas, so they are raised above it in z-order.
        scrollH.moveAbove(canvas);
        scrollV.moveAbove(canvas);
        scrollH.setBgPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                e.gc.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_DARK_SHADOW));
                e.gc.fillRectangle(e.x, e.y, e.width, e.height);
            }
        });
        scrollV.setBgPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                e.gc.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_DARK_SHADOW));
                e.gc.fillRectangle(e.x, e.y, e.width, e.height);
            }
        });
        scrollH.setIgnoreEvent(true);
        scrollV.setIgnoreEvent(true);
        // Starts the repeating update chain.
        getDisplay().timerExec(100, new TimerUpdate());
    }
    
    /**
     * Each run schedules the next one, and the chain ends once the panel is disposed.
     */
    private class TimerUpdate implements Runnable {
        public void run() {
            if (isDisposed()) return;
            scrollUnvisibleUpdate();
            mouseCursorUpdate();
            getDisplay().timerExec(100, new TimerUpdate());
        }
    }
    
    private void mouseCursorUpdate() {
        // The cursor is hidden only after the configured idle time and only when the parent's
        // class is exactly ViewWindowFullscreen; passing null restores the default cursor.
        boolean hide = lastMouseMoveTime + Config.get().getViewWindowFullscreenHideCursorTime() <
                new Date().getTime();
        hide = hide && getParent().getClass().equals(ViewWindowFullscreen.class);
        getShell().setCursor(
                hide ? NullCursor.get() : null);
    }
    
    /**
     * This only hides the bars; showing them is done by scrollUpdate.
     */
    private void scrollUnvisibleUpdate() {
        boolean visible = isScrollVisible();
        if (!visible && scrollH.isVisible()) {
            scrollH.setVisible(false);
        }
        if (!visible && scrollV.isVisible()) {
            scrollV.setVisible(false);
        }
    }

    private boolean isScrollVisible() {
        long time = new Date().getTime();
        // The bars count as visible for the configured time after the last zoom or move.
        if (time < lastZoomEventTime + Config.get().getViewWindowScrollVisibleTime()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing outside the visible window. A bar is shown only along an axis where the image
     * is larger than the view; for example, a 1200-wide image in an 800-wide view shows the
     * horizontal bar positioned at viewRect.x.
     */
    void scrollUpdate(Rectangle imgRect, Rectangle viewRect) {
        if (!isScrollVisible()) return;
        
        Log.ut("imgRect = ", imgRect, ", viewRect = ", viewRect);
        
        boolean visibleH = imgRect.width > viewRect.width;
        boolean visibleV = imgRect.height > viewRect.height;
        
        scrollH.setVisible(visibleH);
        scrollV.setVisible(visibleV);
        
        // 横スクロールバー描画
        if (visibleH) {
            scrollH.moveAbove(canvas);
            scrollH.setup(0, imgRect.width, viewRect.width, imgRect.width);
            scrollH.setSelection(viewRect.x);
            scrollH.redraw();
        }
        
        // 縦スクロールバー描画
        if (visibleV) {
            scrollV.moveAbove(canvas);
            scrollV.setup(0, imgRect.height, viewRect.height, imgRect.height);
            scrollV.setSelection(viewRect.y);
            scrollV.redraw();
        }
    }
    
    /**
     * This only stamps the time; the bars appear the next time scrollUpdate is called.
     */
    private void showScrollbar() {
        lastZoomEventTime = new Date().getTime();
    }
    
    int getCurrentTabIndex() {
        return wndController.getCurrentTabIndex();
    }
    
    public ViewPanelState getCurrentTabState() {
        return wndController.getCurrentListPanel().getViewPanelState().clone();
    }
    
    /**
     * Storing a clone means later edits by the caller do not change the stored state.
     */
    public void setCurrentTabState(ViewPanelState state) {
        wndController.getCurrentListPanel().setViewPanelState(state.clone());
        canvas.redraw();
    }
    
    /**
     * ズーム率を段階的に変えます
     * @param direction
     */
    public void setZoom(int direction) {
        Config  conf = Config.get();
        
        // The time is stamped before the limit checks, so the bars show even when the zoom is
        // rejected.
        showScrollbar();
        ViewPanelState state = getCurrentTabState();
        if (direction > 0) {
            state.zoom.zoomIn();
        } else {
            state.zoom.zoomOut();
        }
        // The step is applied to a copy; if the new ratio falls outside the configured minimum and
        // maximum, the copy is discarded and the stored state is left unchanged.
        if (conf.getViewWindowZoomInRatioMax() < state.zoom.getRatio()) {
            return;
        }
        if (conf.getViewWindowZoomOutRatioMin() > state.zoom.getRatio()) {
            return;
        }
        setCurrentTabState(state);
    }

    
    /**
     * 画像の表示位置を枠からはみ出さない範囲で移動させます。
     * 
     * @param directionH
     *            水平方向の移動方向
     * @param directionV
     *            垂直方向の移動方向
     */
    public void moveImageLocation(int directionH, int directionV) {
        Rectangle canvasRect = canvas.getBounds();
        ViewPanelState state = getCurrentTabState();
        
        // 画像取得
        CachedImage img = state.getImage(this);
        // With no image, or when ref() fails, nothing moves and the scrollbars are not stamped.
        if (img == null || !img.ref()) return;
        
        showScrollbar();
        try {
            Dimension canvasSize = SWT2AWT.toDimension(canvasRect);
            Dimension drawImageSize = state.getDisplayImageSize(img, canvasRect);
            
            // 移動
            boolean move = state.location.move(directionH, directionV, drawImageSize, canvasSize);
            if (!move) {
                // 移動なし
                return;
            }
            
            setCurrentTabState(state);
        } finally {
            img.unref();
        }
    }

    /**
     * リストの選択を変えます
     */
    public void updateListPanelSelectionImage() {
        // Index 0 means the focused entry itself.
        ViewPanelState state = getForwardLoadFile(0);
        if (state.file == null) {
            // 表示するものがない
            WindowSelector.instance().select(WindowSelector.Type.MAIN);
            return;
        }
        setCurrentTabState(state);
    }

    /**
     * Records the load property of the last call made without a current image, so stale tasks are
     * swept only when that property changes.
     */
    private ImageLoadProperty lastLoadProperty = null;
    
    /**
     * 前向きにキャッシュにプリロードします
     */
    public void loadForwardImage(CachedImage currentImage) {
        ImageLoadProperty loadProp = getCurrentTabState().getImageLoadProperty(this);

        // 必要バイト数
        long needMem = 0;
        if (currentImage != null) {
            needMem = currentImage.getObjectBytes();
        } else {
            // Without a loaded image, the estimate is the client area, or the resize target if one
            // is set, at 4 bytes per pixel; for example, 1920x1080 needs 8,294,400 bytes.
            Dimension size = SWT2AWT.toDimension(getClientArea());
            if (loadProp.getTargetSize() != null) {
                // リサイズするので、リサイズ先の大きさが必要
                size = loadProp.getTargetSize();
            }
            // 1ピクセル4バイトとして計算
            needMem = size.width * size.height * 4;
            
            // キャッシュキーが異なるロードタスクをキャンセル
            if (!loadProp.equals(lastLoadProperty)) {
                // Every task whose property differs from the new one is cancelled, including
                // preloads for other files.
                for (ImageLoadProperty prop : BackgroundImageLoader.instance().getAllTaskInfo()) {
                    if (loadProp.equals(prop)) continue;
                    BackgroundImageLoader.instance().cancelTask(prop);
                    Log.d("cancel: " + prop);
                }
            }
            lastLoadProperty = loadProp;
        }
        
        Config conf = Config.get();
        
        // The preload budget is a configured share of the view cache. For example, a budget of
        // 40,000,000 with 8,294,400 per image allows 4 preloads, because the fifth subtraction
        // goes negative; the configured count also caps the loop.
        long cacheLimit = (long)(conf.getImageLoadMemCacheBytesView() *
                conf.getViewWindowForwardLoadInCacheRatio());
        
        // 前向きにロードする
        List<ViewPanelState>    stateList = new ArrayList<ViewPanelState>();
        List<ImageLoadProperty> loadPropList = new ArrayList<ImageLoadProperty>();
        for (int i = 1; i <= conf.getViewWindowForwardLoadNum(); i++) {
            cacheLimit -= needMem;
            if (cacheLimit < 0) break;

            ViewPanelState state = getForwardLoadFile(i);
            // Preloading stops at the first position with nothing to show.
            if (state.file == null) break;
            stateList.add(state);
            loadPropList.add(state.getImageLoadProperty(this));
        }
        
        // キャッシュキーが合致しないロードタスクをキャンセル
        Set<ImageLoadProperty> allTaskInfo = BackgroundImageLoader.instance().getAllTaskInfo();
        for (ImageLoadProperty taskLoadProp : allTaskInfo) {
            if (loadProp.equals(taskLoadProp)) continue;
            if (loadPropList.contains(taskLoadProp)) continue;
            BackgroundImageLoader.instance().cancelTask(taskLoadProp);
        }
        
        // プリロードタスクを登録
        for (ViewPanelState state : stateList) {
            ImageLoadProperty forwardProp = state.getImageLoadProperty(this);
            if (allTaskInfo.contains(forwardProp)) continue;
            Log.d("forward load: ", forwardProp);
            // The returned image is discarded here.
            state.getImage(this);
        }
    }
    
    /**
     * 現在のステートから前向きの画像を得ます。見るべき画像がない場合は、ファイル値がnullのステートが返ります。
     * @param forwardIndex 何枚先のステートを取得するか
     * @return 前向きステート
     */
    private ViewPanelState getForwardLoadFile(int forwardIndex) {
        // Builds the state forwardIndex steps ahead in the last selection direction, which
        // defaults to forward when the selection has not moved. In two-page mode the step doubles;
        // for example, focus 10, direction -1, index 2 gives imageIndex 6.
        assert forwardIndex >= 0;

        ViewPanelState state    = getCurrentTabState().clone();
        ListPanel lp = wndController.getCurrentListPanel();
        FileInfoList list = lp.getModel().getSortedList();
        GridSelection sel = lp.getSelection();

        // 進行方向
        int lastMoveDirection = sel.getLastMoveDirection();
        if (lastMoveDirection == 0) {
            lastMoveDirection = 1;
        }
        
        // 見るインデックス
        int moveCount = forwardIndex * lastMoveDirection;
        if (state.page2) {
            moveCount *= 2;
        }
        int imageIndex = sel.getFocusIndex() + moveCount;
        
        // 表示するファイルなし
        state.file      = null;
        state.file2     = null;

        // 以下、穴が開いている場合はreturn state;する
        
        // 空のリスト
        if (list.size() == 0) {
            return state;
        }
        // リストの先頭より前を見ている
        if (!state.page2 && imageIndex < 0) {
            return state;
        }
        // リストの先頭より前を見ている（見開き2ページ目表示のとき用）
        if (state.page2 && imageIndex < -1) {
            return state;
        }
        // リストの最後より後ろを見ている
        if (list.size() <= imageIndex) {
            return state;
        }

        if (state.page2 && imageIndex == -1) {
            // 見開き2ページ目を見ている
            state.file  = list.get(0);
            state.file2 = (list.size() == 1) ? null : list.get(1);
            return checkReadableImage(state);
        }
        
        state.file = list.get(imageIndex);
        state.file2 = null;
        if (!state.page2) {
            return checkReadableImage(state);
        }
        
        // 見開き2ページ目まで表示する
        if (imageIndex < list.size() - 1) {
            if (state.page2Reverse) {
                state.file  = list.get(imageIndex + 1);
                state.file2 = list.get(imageIndex);
            } else {
                state.file  = list.get(imageIndex);
                state.file2 = list.get(imageIndex + 1);
            }
        }
        
        return checkReadableImage(state);
    }
    
    /**
     * If the first file is unreadable, the whole state becomes empty; an unreadable second file
     * drops only file2.
     */
    private ViewPanelState checkReadableImage(ViewPanelState state) {
        if (!checkReadableImage(state.file)) {
            // 何も表示するものがない
            state.file = null;
            state.file2 = null;
            return state;
        }
        if (!checkReadableImage(state.file2)) {
            state.file2 = null;
        }
        return state;
    }
    
    /**
     * Readable here means non-null, not a directory, and recognised as an image file.
     */
    private boolean checkReadableImage(FileInfo f) {
        if (f == null) {
            return false;
        }
        if (f.isDirectory()) {
            return false;
        }
        if (!f.isImageFile()) {
            return false;
        }
        return true;
    }
    
    protected Canvas getCanvas() {
        return canvas;
    }

    
    public String getStatusMessage() {
        return statusMessage;
    }

    
    public void setStatusMessage(String statusMessage) {
        assert statusMessage != null;
        this.statusMessage = statusMessage;
        // After disposal the message is still stored, but no redraw is requested.
        if (super.isDisposed()) return;
        getCanvas().redraw();
    }
    
    
    /**
     * Focus is forwarded to the canvas because that is where the key listener is attached.
     */
    public boolean setFocus() {
        return canvas.setFocus();
    }
}
