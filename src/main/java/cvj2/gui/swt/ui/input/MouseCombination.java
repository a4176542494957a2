package cvj2.gui.swt.ui.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

/**
 * Ctrl+Shift+中ボタン x2 などのマウス入力の組み合わせ．
 */
public class MouseCombination extends InputCombination {
	/**
	 * マウスイベント
	 * @param e SWT内部のイベント
	 */
	public MouseCombination(final MouseEvent e) {
		// Data is always two elements: the combined button and state mask, then the click count.
		super(new Object[] { null });
		setData(combineButtonAndStateMask(e), e.count);
	}

	/**
	 * stateMaskとclickCountが入っている
	 * 
	 * @param stateMask
	 *            {@link MouseEvent#stateMask}
	 * @param clickCount
	 *            {@link MouseEvent#count}
	 */
	public MouseCombination(final int stateMask, final int clickCount) {
		super(new Object[] { null });
		setData(stateMask, clickCount);
	}

	/**
	 * 設定ファイル(XML)からの復元用．データは setMouseData で入る．
	 */
	public MouseCombination() {
		super(new Object[] { null });
	}

	/**
	 * setMouseData と対になる getter (設定ファイルへの保存用)．
	 * @return ボタンとステートを融合した整数値とクリック数
	 */
	public Object[] getMouseData() {
		return getData();
	}

	/**
	 * データを直接設定する．
	 * @param data 任意のデータ
	 */
	public void setMouseData(final Object[] data) {
		// toString expects an Integer at index 0 and a count at index 1, so replacement data must
		// keep that shape.
		super.setData(data);
	}

	@Override
	public String toString() {
		Object[] data = getData();
		return "(マウス) "
				+ KeyCodeUtil.getStateMaskString(((Integer)data[0]).intValue())
				+ " x " + data[1];
	}

	/**
	 * {@link MouseEvent#button}と{@link MouseEvent#stateMask}の値を
	 * 融合させたもの．SWTのスタイル
	 * @param e マウスイベント
	 * @return ボタンとステートを融合した整数値
	 */
	private static int combineButtonAndStateMask(final MouseEvent e) {
		// Index 0 stays 0, so with no button only stateMask remains; button 2 with Ctrl held gives
		// CTRL | BUTTON2.
		int[] masks = new int[6];
		masks[1] = SWT.BUTTON1;
		masks[2] = SWT.BUTTON2;
		masks[3] = SWT.BUTTON3;
		masks[4] = SWT.BUTTON4;
		masks[5] = SWT.BUTTON5;
		return e.stateMask | masks[e.button];
	}

}
