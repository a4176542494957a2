package cvj2.gui.swt.ui.input;

import org.eclipse.swt.events.KeyEvent;

/**
 * Ctrl+Shift+A などのキー入力の組み合わせ．
 * {@link KeyEvent#keyCode}と{@link KeyEvent#stateMask}を1つの整数値にまとめて保持する．
 */
public class KeyCombination extends InputCombination {
	/**
	 * 特に何も入っていない
	 */
	public KeyCombination() {
		// Every default instance equals every other one.
		super(Integer.MAX_VALUE);
	}
	
	/**
	 * {@link KeyEvent}からコンストラクト
	 * 
	 * @param ev イベント
	 */
	public KeyCombination(final KeyEvent ev) {
		super(new Object[] { null });
		// A printable character is kept as its code alone, dropping stateMask, so a Shift-typed
		// 'A' equals KeyCombination('A').
		if (ev.keyCode == 0 && !Character.isISOControl(ev.character)) {
			/*
			 * 表示可能文字 => 文字コードのみを保持する
			 */
			setData(0xffff & ev.character);
		} else {
			/*
			 * 文字以外 => キーコードと修飾キーを保持する
			 */
			setData(ev.keyCode | ev.stateMask);
		}
	}
	

	/**
	 * {@link KeyEvent#keyCode}と{@link KeyEvent#stateMask}を
	 * 併せ持った整数値から作成する．
	 * 
	 * @param keyCodeAndStateMask
	 *            {@link KeyEvent#keyCode}と{@link KeyEvent#stateMask}
	 */
	public KeyCombination(final int keyCodeAndStateMask) {
		super(new Object[] { null });
		// The int is boxed into a one-element Integer array, which getKeyData casts back.
		setData(keyCodeAndStateMask);
	}

	/**
	 * @return {@link KeyEvent#keyCode}と修飾キーを合わせたビットの{@link Integer}形式
	 */
	public Integer getKeyData() {
		return (Integer)getData()[0];
	}

	/**
	 * getKeyDataで得られる物と同一のデータを入力できるようなsetter
	 * 
	 * @param data
	 *            {@link KeyEvent#keyCode}と修飾キーを合わせたビットの{@link Integer}形式
	 */
	public void setKeyData(final Integer data) {
		setData(data);
	}

	@Override
	public String toString() {
		return KeyCodeUtil.getKeyCodeAndStateMaskString(getKeyData());
	}
}
