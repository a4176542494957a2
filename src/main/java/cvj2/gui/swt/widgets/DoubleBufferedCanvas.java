/*
 * Routes painting through an offscreen image. The real control always runs with NO_BACKGROUND, and
 * its own paint listener gives the registered listeners a GC on the buffer, then copies the buffer
 * to the screen in one draw. The buffer is recreated at the control's size on each resize and
 * freed on dispose. The caller's NO_BACKGROUND bit only decides whether the buffer is cleared
 * first.
 */
package cvj2.gui.swt.widgets;

import cvj2.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * ダブルバッファ化されたキャンバス.<p/>
 * add された paint listener はオフスクリーンのイメージに描画し, 最後にまとめて画面へ転送する.<br/>
 * style に NO_BACKGROUND を指定した場合はバッファの背景塗りつぶしを行わない.<br/>
 * dispose でバッファのイメージを解放する.
 */
public class DoubleBufferedCanvas extends Canvas {
	private List<PaintListener> listeners = new ArrayList<PaintListener>();
	private Image buff;
	private boolean noBackground;

	public DoubleBufferedCanvas(Composite parent, int style) {
		// NO_BACKGROUND is forced on the real control so the platform does not erase it before the
		// buffer copy covers it.
		super(parent, style | SWT.NO_BACKGROUND);
		// 描画の実体は LocalPaintListener. addPaintListener で登録されたリスナーはそこから呼ばれる.
		super.addPaintListener(new LocalPaintListener());
		// The super calls register on the real control, while the overridden addPaintListener
		// below only collects listeners that draw into the buffer.
		super.addControlListener(new LocalControlListener());
		super.addDisposeListener(new LocalDisposeListener());
		this.noBackground = (style & SWT.NO_BACKGROUND) != 0;
	}
	/**
	 * 隠しリスナー. paint と登録したリスナーのメソッドを呼ぶ実体.
	 */
	private class LocalPaintListener implements PaintListener {
		@Override
		public void paintControl(PaintEvent e) {
			// background 塗りつぶし
			// add した paint listener のメソッドを呼ぶ
			GC orgGc = e.gc;
			GC gc = new GC(buff);
			e.gc = gc;
			// The clipping is copied so listeners can skip areas outside the region being
			// repainted.
			gc.setClipping(orgGc.getClipping());

			// Every listener runs even if an earlier one throws. The last Error and the last
			// RuntimeException are kept and rethrown only after the buffer is shown and its GC
			// freed, with the Error thrown first.
			Error error = null;
			RuntimeException runtimeEx = null;

			// 初期設定
			gc.setBackground(orgGc.getBackground());
			gc.setForeground(orgGc.getForeground());
			gc.setFont(orgGc.getFont());
			if (!DoubleBufferedCanvas.this.noBackground) {
				gc.fillRectangle(buff.getBounds());
			}

			// リスナーの呼び出し
			for (PaintListener listener : listeners) {
				try {
					listener.paintControl(e);
				} catch (Error ex) {
					Log.e(ex);
					error = ex;
				} catch (RuntimeException ex) {
					Log.e(ex);
					runtimeEx = ex;
				}

			}
			// e.gc is restored before the buffer GC is disposed, so the event leaves with its
			// original, still valid GC.
			orgGc.drawImage(buff, 0, 0);
			e.gc = orgGc;
			gc.dispose();

			if (error != null) {
				throw error;
			}
			if (runtimeEx != null) {
				throw runtimeEx;
			}
		}
	}
	/**
	 * 隠しリスナー. サイズ変更時にバッファのイメージを作り直す.
	 */
	private class LocalControlListener extends ControlAdapter {
		@Override
		public void controlResized(ControlEvent e) {
			if (buff != null) {
				buff.dispose();
			}
			Point size = getSize();
			// Each side is at least 1 because an Image cannot have a zero size, so a zero-size
			// control still gets a 1x1 buffer.
			buff = new Image(Display.getCurrent(), Math.max(1, size.x), Math.max(1, size.y));
		}


	}

	@Override
	public void addPaintListener(PaintListener listener) {
		listeners.add(listener);
	}
	public void removePaintListener(PaintListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 隠しリスナー. 破棄時にバッファのイメージを解放する. 親と一緒に破棄される場合も呼ばれる.
	 */
	private class LocalDisposeListener implements DisposeListener {
		@Override
		public void widgetDisposed(DisposeEvent e) {
			if (buff != null && !buff.isDisposed())
				buff.dispose();
		}
	}
}
