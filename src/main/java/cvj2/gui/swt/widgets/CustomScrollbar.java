/*
 * Draws and drives a scrollbar on a double-buffered canvas. min, max, pos and page describe the
 * range, and the client area is split into the track, a thumb scaled from page and pos, and two
 * square arrow buttons at the ends when there is room for them. Pressing a button or the track
 * steps pos and starts a repeat timer. Dragging the thumb moves pos in proportion to the drag.
 * Each change is clamped by normalizePos and repainted, and it is reported to selection listeners
 * only when pos actually changed.
 */
package cvj2.gui.swt.widgets;

import cvj2.gui.swt.util.GCX;
import cvj2.gui.swt.util.SWTUtil;
import cvj2.util.DelimString;
import cvj2.util.LateBindString;
import cvj2.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 自前で描画するスクロールバー
 */
public class CustomScrollbar extends DoubleBufferedCanvas {
	// 定数
	private static final int MIN_THUMB_LEN = 12;	// thumb の最小長さ(ピクセル)
	/**
	 * Delay in milliseconds before the first repeat, and between later repeats, while a button or
	 * the track is held down.
	 */
	private static final int BUTTON_DOWN_REPEAT_TIME = 150;	// ボタンダウン繰り返し実行間隔(ミリ秒)

	// 設定項目(色とか)
	private Color thumbColor_border = SWTResourceManager.getColor(SWT.COLOR_WIDGET_BORDER);
	private Color thumbColor_fg = SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);

	// 状態
	private boolean horizontal;	// scrollbar の方向
	/**
	 * normalizePos keeps pos between min and max - page, so pos + page does not pass max.
	 */
	private int min = 0;
	private int max = 100;
	private int pos = 0;
	private int page = 10;	// ページ移動量
	private int increment = 1;	// ボタンを押したときの移動量
	/**
	 * Non-null only between a left-button down and the matching up. Paint uses it to draw the part
	 * under the press as pushed.
	 */
	private Point grabPoint;		// mouse click で最初に click した座標.
	private MouseDownRepeat mouseDownRepeat;	// ボタンを押下時の繰り返し
	/**
	 * Set only when the press landed on the thumb. mouseMove drags only while this is non-null.
	 */
	private Integer thumbGrabStartPos;	// thumb を掴んだ時点の pos

	private boolean ignoreEvent = false;	// マウスイベントなどを無効
	private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	private PaintListener bgPaintListener;	// background の paint event


	public CustomScrollbar(Composite parent, int style) {
		// The direction bits are stripped before reaching the canvas and kept in horizontal
		// instead. One of the two bits must be given.
		super(parent, style & ~(SWT.HORIZONTAL | SWT.VERTICAL));
		assert (style & (SWT.HORIZONTAL | SWT.VERTICAL)) != 0;
		horizontal = (style & SWT.HORIZONTAL) != 0;

		// Two separate MouseHandler instances handle down/up and move events. They share state
		// only through the fields of this scrollbar.
		addPaintListener(new PaintHandler());
		addMouseListener(new MouseHandler());
		addMouseMoveListener(new MouseHandler());
	}

	public void setup(int min, int max, int page, int increment) {
		Log.ut_start(min, max, page, increment);
		assert max >= min;
		this.min = min;
		this.max = max;
		// page is capped at the range, so the thumb never outgrows the track. For example, min 0,
		// max 5 and page 10 give page 5.
		this.page = Math.min(page, max - min);
		this.increment = increment;
		pos = min;
		// Like setSelection, this repaints without notifying, so listeners hear only of moves made
		// with the mouse.
		updateControl(false);
	}
	public void setIgnoreEvent(boolean ignore) {
		this.ignoreEvent = ignore;
	}
	public void setSelection(int pos) {
		Log.ut_start(pos);
		this.pos = pos;
		normalizePos();
		updateControl(false);
	}
	public int getSelection() {
		return pos;
	}
	public void addSelectionListener(SelectionListener listener) {
		this.listeners.add(listener);
	}
	public void removeSelectionListener(SelectionListener listener) {
		this.listeners.remove(listener);
	}

	public void setBgPaintListener(PaintListener listener) {
		this.bgPaintListener = listener;
	}

	/**
	 * リスナーの selection 通知
	 */
	private void notifyListeners() {
		// One Event supplies the widget, and each listener gets its own SelectionEvent built from
		// it.
		Event ev = new Event();
		ev.widget = this;
		for (SelectionListener listener : listeners) {
			listener.widgetSelected(new SelectionEvent(ev));
		}
	}

	private void updateControl(boolean notify) {
		redraw();
		if (notify) {
			notifyListeners();
		}
	}
	private void normalizePos() {
		if (pos < min) {
			pos = min;
		}
		// For example, with min 0, max 100 and page 10, a pos of 95 becomes 90. Math.max keeps pos
		// at min if page exceeds the range.
		if (pos > max - page) {
			pos = Math.max(min, max - page);
		}
	}

	//
	// zone/ rect
	//
	private int getWidth() {
		// Width is the thickness across the bar and length is its extent along the bar, read from
		// the client area for either direction.
		return horizontal ? this.getClientArea().height : this.getClientArea().width;
	}
	private int getLength() {
		return horizontal ? this.getClientArea().width : this.getClientArea().height;
	}
	private int getBgLength() {
		return getLength() - (isButtonVisible() ? getWidth() * 2 : 0);
	}
	private boolean isButtonVisible() {
		// For example, a width of 16 needs a length above 52 (16 * 2.5 + 12) before the arrow
		// buttons appear. Otherwise the whole bar is track.
		if (getLength() > getWidth() * 2.5 + MIN_THUMB_LEN) {	// ボタン 2 個と最小の thumb が収まる場合のみ表示
			return true;
		}
		return false;
	}

	/**
	 * Removes one width from each end for the buttons. With the buttons hidden, the whole client
	 * area is track.
	 */
	private Rectangle getBackgroundRectangle() {
		Rectangle rect = this.getClientArea();
		int w = getWidth();
		if (!isButtonVisible()) {
			return rect;
		}
		if (horizontal) {
			rect.x += w;
			rect.width -= w * 2;
		} else {
			rect.y += w;
			rect.height -= w * 2;
		}
		return rect;
	}
	/**
	 * Returns null when the buttons are hidden, so callers check isButtonVisible first.
	 */
	private Rectangle getButton0Rectangle() {
		if (!isButtonVisible()) {
			return null;
		}
		return new Rectangle(0, 0, getWidth(), getWidth());
	}
	private Rectangle getButton1Rectangle() {
		if (!isButtonVisible()) {
			return null;
		}
		if (horizontal) {
			return new Rectangle(getLength() - getWidth(), 0, getWidth(), getWidth());
		} else {
			return new Rectangle(0, getLength() - getWidth(), getWidth(), getWidth());
		}
	}
	private Rectangle getThumbRectangle() {
		int bgLen = getBgLength();
		// With an empty range, the thumb fills the whole track.
		if (max - min <= 0) {
			return getBackgroundRectangle();
		}
		// For example, track 200, page 10 and range 100 give a 20 px thumb, and pos 45 then gives
		// an offset of 90 (200 * 45 / 100).
		int thumbLen = (int) ((double) bgLen * page/(max - min) + 0.5);
		if (thumbLen < MIN_THUMB_LEN) {	// 比率で小さくなり過ぎないように
			// When the thumb is raised to the minimum, the track used for the offset shrinks by
			// the same amount, so at the largest pos the thumb still ends at the far end. For
			// example, track 100, page 5 and range 100 give 5 px, which is raised to 12, leaving a
			// track of 93. At pos 95 the offset is 88, and 88 + 12 = 100.
			bgLen -= MIN_THUMB_LEN - thumbLen;	// 次式thumbPos計算のために
			thumbLen = MIN_THUMB_LEN;
		}
		int thumbPos = (int) ((double) bgLen * (pos - min)/(max - min) + 0.5);

		Rectangle bg = getBackgroundRectangle();
		if (horizontal) {
			bg.x += thumbPos;
			bg.width = thumbLen;
		} else {
			bg.y += thumbPos;
			bg.height = thumbLen;
		}
		return bg;
	}

	//
	// inner class
	//
	private class PaintHandler implements PaintListener {
		Image arrowU = SWTResourceManager.getImage(getClass(), "arrow-up.png");
		Image arrowD = SWTResourceManager.getImage(getClass(), "arrow-down.png");
		Image arrowL = SWTResourceManager.getImage(getClass(), "arrow-left.png");
		Image arrowR = SWTResourceManager.getImage(getClass(), "arrow-right.png");
		@Override
		public void paintControl(PaintEvent e) {
			Log.ut(getDump());

			// background
			if (bgPaintListener != null) {
				// The background listener receives the track rectangle in e.data. The previous
				// data is restored so the event is unchanged for anything that runs after it.
				Object old = e.data;
				e.data = getBackgroundRectangle();
				bgPaintListener.paintControl(e);
				e.data = old;	// 元の data に戻す
			}

			// A part is drawn pushed while the press point lies inside it, so a held button stays
			// drawn down until mouse up.
			boolean grab = grabPoint != null;
			GCX gcx = new GCX(e.gc);
			if (isButtonVisible()) {
				drawButton(gcx, getButton0Rectangle(), grab && getButton0Rectangle().contains(grabPoint), 0);
				drawButton(gcx, getButton1Rectangle(), grab && getButton1Rectangle().contains(grabPoint), 1);
			}
			drawThumb(gcx, getThumbRectangle(), grab && getThumbRectangle().contains(grabPoint));
		}
		private void drawThumb(GCX gcx, Rectangle rect, boolean push) {
			drawThumb(gcx, rect.x, rect.y, rect.width, rect.height, push);
		}
		private void drawThumb(GCX gcx, int x, int y, int width, int height, boolean push) {
			gcx.setForeground(thumbColor_border);
			gcx.setBackground(thumbColor_fg);

			gcx.fillRectangle(x, y, width, height);
			gcx.drawRectangle(x, y, width, height);
		}
		/**
		 * 0: up/left<br>
		 * 1: down/right<br>
		 * @param buttonIndex
		 */
		private void drawButton(GCX gcx, Rectangle rect, boolean push, int buttonIndex) {
			WidgetPaintUtil.drawButtonBg(gcx, rect.x, rect.y, rect.width, rect.height, push);
			WidgetPaintUtil.drawButtonFg(gcx, rect.x, rect.y, rect.width, rect.height, push);
			drawImage(gcx, rect.x, rect.y, rect.width, rect.height, push, buttonIndex);
		}

		private void drawImage(GCX gcx, int x, int y, int width, int height, boolean push, int buttonIndex) {
			final Image image = horizontal ? (buttonIndex == 0 ? arrowL : arrowR)
					: (buttonIndex == 0 ? arrowU : arrowD);
			Rectangle r = image.getBounds();
			// The arrow is scaled into the button with a quarter-width margin on each side and
			// shifted 1 px right and down when pushed. For example, a 16 px button draws it 8 px
			// wide at offset 4.
			int margin = width / 4;
			int p = push ? 1 : 0;
			gcx.drawImage(image, r.x, r.y, r.width, r.height, x + margin + p, y + margin + p, width - margin * 2, height - margin * 2);
		}
	}

	private class MouseHandler extends MouseAdapter implements MouseMoveListener {
		@Override
		public void mouseDown(MouseEvent e) {
			if (ignoreEvent)  return;
			Log.ut_start(e);
			if (e.button != 1) return;

			assert grabPoint == null;
			grabPoint = new Point(e.x, e.y);
			thumbGrabStartPos = null;
			// Capture keeps mouse moves and the release coming to this bar even after the pointer
			// leaves it.
			setCapture(true);
			Point pt = grabPoint;
			if (isButtonVisible() && getButton0Rectangle().contains(pt)) {	// -1ステップ
				buttonDown(-1);
			} else if (isButtonVisible() && getButton1Rectangle().contains(pt)) {
				buttonDown(1);
			} else if (getThumbRectangle().contains(pt)) {
				thumbGrabStartPos = pos;
			} else if (getBackgroundRectangle().contains(pt)) {
				// thumb の前後どちらをクリックしたかでページ移動
				int direction = 1;
				Rectangle thumb = getThumbRectangle();
				if (horizontal) {
					// A press at or before the start of the thumb pages backward, and a press
					// anywhere after it pages forward.
					if (e.x <= thumb.x) {
						direction = -1;
					}
				} else {
					if (e.y <= thumb.y) {
						direction = -1;
					}
				}
				pageDown(direction);
			}
		}
		@Override
		public void mouseUp(MouseEvent e) {
			if (ignoreEvent)  return;
			Log.ut_start(e);
			if (e.button != 1) return;
			assert grabPoint != null;
			grabPoint = null;
			// Clearing this field stops a pending repeat, because MouseDownRepeat.run returns when
			// it is no longer the current repeat.
			mouseDownRepeat = null;
			setCapture(false);
			updateControl(false);
		}
		public void mouseMove(MouseEvent e) {
			if (ignoreEvent)  return;
			// Only a drag that began on the thumb moves pos.
			if (grabPoint == null || thumbGrabStartPos == null)  return;	// thumb grab以外は無効
			// thumb状態なら, 相対移動でいい
			Log.ut_start(e);
			int oldPos = pos;

			// getBgLengthが0のとき，zero divideする。
			int move;
			if (horizontal) {
				move = e.x - grabPoint.x;
			} else {
				move = e.y - grabPoint.y;
			}
			// The drag is measured from the first press and applied to the starting pos, so
			// rounding does not build up. For example, track 200, range 100 and a 30 px drag give
			// a rate of 0.15, which adds 15 to the starting pos.
			double rate = (double) move / getBgLength();
			pos = thumbGrabStartPos + (int) ((max - min) * rate);
			normalizePos();
			updateControl(oldPos != pos);
		}

		private void buttonDown(int direction) {
			int oldPos = pos;
			pos += direction * increment;
			normalizePos();
			updateControl(oldPos != pos);
			// The step is applied on every call, but only the first call schedules a repeat. Later
			// calls come from the repeat itself, which reschedules on its own.
			if (mouseDownRepeat != null)  return;	// 実行中
			mouseDownRepeat = new MouseDownRepeat();
			mouseDownRepeat.incrementDirection = direction;
			Display.getCurrent().timerExec(BUTTON_DOWN_REPEAT_TIME, mouseDownRepeat);
		}
		private void pageDown(int direction) {
			int oldPos = pos;
			pos += direction * page;
			normalizePos();
			updateControl(oldPos != pos);
			if (mouseDownRepeat != null)  return;	// 実行中
			mouseDownRepeat = new MouseDownRepeat();
			mouseDownRepeat.pageDirection = direction;
			Display.getCurrent().timerExec(BUTTON_DOWN_REPEAT_TIME, mouseDownRepeat);
		}
	}

	/**
	 * Repeats its step through a fresh MouseHandler that shares this scrollbar's fields. It stops
	 * once mouseDownRepeat refers to another object or is null.
	 */
	private class MouseDownRepeat implements Runnable {
		/**
		 * Only one of the two is set: pageDirection for presses on the track, incrementDirection
		 * for presses on the arrow buttons.
		 */
		Integer incrementDirection;	// increment用direction
		Integer pageDirection;		// page用direction
		@Override
		public void run() {
			if (mouseDownRepeat != this)  return;	// mouse up などでキャンセル済み
			if (pageDirection != null) {
				new MouseHandler().pageDown(pageDirection);
			} else {
				new MouseHandler().buttonDown(incrementDirection);
			}
			// 自分をスケジュール
			Display.getCurrent().timerExec(BUTTON_DOWN_REPEAT_TIME, mouseDownRepeat);
		}
	}

	/**
	 * Describes the range, the press state and every computed rectangle for logging, evaluated
	 * when create is called. Hidden buttons print as null.
	 */
	public LateBindString getDump() {
		return new LateBindString() {
			@Override
			public String create() {
				DelimString s = new DelimString(", ", "=");
				s.append("h?", horizontal);
				s.append("min", min);
				s.append("max", max);
				s.append("pos", pos);
				s.append("page", page);
				s.append("inc", increment);
				s.append("GP", grabPoint);
				s.append("MDR", mouseDownRepeat == null ? "" : "o");
				s.append("TGSP", thumbGrabStartPos == null ? "" : thumbGrabStartPos);
				s.append("w", getWidth());
				s.append("l", getLength());
				s.append("bgL", getBgLength());
				s.append("bv", isButtonVisible());
				s.append("bgR", SWTUtil.toString(getBackgroundRectangle()));
				s.append("b0R", SWTUtil.toString(getButton0Rectangle()));
				s.append("b1R", SWTUtil.toString(getButton1Rectangle()));
				s.append("tR", SWTUtil.toString(getThumbRectangle()));
				return s.toString();
			}
		};
	}
}
