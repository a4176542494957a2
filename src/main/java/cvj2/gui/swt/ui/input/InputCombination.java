/*
 * Base class for key, mouse and similar inputs, each held as an Object array that drives ordering,
 * equality, hashing and text. Instances sort first by class name, then by the deepToString text of
 * their data.
 */
package cvj2.gui.swt.ui.input;

import java.util.Arrays;

/**
 * キーコンビネーションだったり，マウスの動きだったり，
 * そういうものを表す抽象クラス
 */
public abstract class InputCombination implements Comparable<InputCombination> {
	private Object[] data;
	
	/**
	 * デフォルトコンストラクタ．
	 */
	public InputCombination() {
		// With no arguments, the data is a one-element array holding the marker string.
		this("_INVALID_DATA_");
	}

	/**
	 * protectedコンストラクタ．
	 * 
	 * @param data 任意のデータ
	 */
	protected InputCombination(final Object... data) {
		this.data = data;
	}	

	/**
	 * 引数でデータを設定する．
	 * 
	 * @param data 任意のデータ
	 */
	protected void setData(final Object... data) {
		this.data = data;
	}

	/**
	 * 設定されたデータを返す．
	 * 
	 * @return データ
	 */
	protected Object[] getData() {
		return data;
	}

	@Override
	public String toString() {
		return Arrays.deepToString(data);
	}

	@Override
	public int compareTo(final InputCombination o) {
		String c0 = getClass().getName();
		String c1 = o.getClass().getName();
		if (!c0.equals(c1)) {
			return c0.compareTo(c1);
		}
		// Ordering compares text, so Integer 10 sorts before 9 because "[10]" is less than "[9]".
		return Arrays.deepToString(data).compareTo(Arrays.deepToString(o.data));
	}

	@Override
	public boolean equals(final Object obj) {
		// Like compareTo, a different kind of input is never equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		InputCombination o = (InputCombination)obj;
		return Arrays.deepEquals(data, o.data);
	}

	@Override
	public int hashCode() {
		return Arrays.deepHashCode(data);
	}
}
