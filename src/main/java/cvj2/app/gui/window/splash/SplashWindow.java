/*
 * Shows a borderless, always-on-top startup window that paints a bundled image with a status
 * message near its bottom-left corner. The caller constructs it and then calls showSplashWindow,
 * which loads the image, sizes the shell to it, centres it and opens it. setMessage can then
 * repaint the text as often as needed, and closeSplashWindow disposes both the shell and the
 * image. The paint listener draws the image field, so it relies on showSplashWindow having loaded
 * it.
 */
package cvj2.app.gui.window.splash;

import cvj2.app.Main;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * スプラッシュウインドウ
 */
public class SplashWindow extends Shell {
	/** メッセージ */
	private String msg = "アプリケーション起動中・・・";
	/** スプラッシュイメージ */
	private Image bg;


	/**
	 * Create the shell.
	 */
	public SplashWindow() {
		// NO_TRIM gives no title bar or border, and ON_TOP keeps the shell above other windows.
		super(Display.getDefault(), SWT.NO_TRIM | SWT.ON_TOP);
		addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				canvas_paintControl(e);
			}
		});
		setLayout(new FillLayout(SWT.HORIZONTAL));
		createContents();
	}

	public void showSplashWindow() {
		setImage(Main.getAppIcon());
		InputStream in = SplashWindow.this.getClass().getResourceAsStream("splash.png");
		try {
			bg = new Image(getDisplay(), in);
		} finally {
			IOUtils.closeQuietly(in);
		}

		// 画面中央に配置する
		final Rectangle dRect = super.getDisplay().getBounds();
		final Rectangle rect = super.getBounds();
		rect.width = bg.getBounds().width;
		rect.height = bg.getBounds().height;
		// Centres the shell on the display. For example, a 1920×1080 display and a 400×300 image
		// give x = 760 and y = 390.
		rect.x = (dRect.width - rect.width) / 2;
		rect.y = (dRect.height - rect.height) / 2;
		super.setBounds(rect);
		super.layout();
		super.open();
	}

	/**
	 * Each step is guarded, so a second call does nothing: the shell is already disposed and bg is
	 * already null.
	 */
	public void closeSplashWindow() {
		if (!super.isDisposed()) {
			super.close();
			super.dispose();
		}
		if (bg != null) {
			bg.dispose();
			bg = null;
		}
	}

	public void setMessage(String msg) {
		this.msg = msg;
		this.redraw();
	}

	protected void canvas_paintControl(final PaintEvent e) {
		e.gc.drawImage(bg, 0, 0);
		final int fontHeight = e.gc.getFontMetrics().getHeight();
		// The text sits 3 px in from the left and 3 px above the image bottom. A 300 px image and
		// a 15 px font give y = 282. The true flag draws the text without filling its background.
		e.gc.drawString(msg, 3, bg.getBounds().height - fontHeight - 3, true);
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("ComicViewerJ2");
		setSize(800, 600);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
