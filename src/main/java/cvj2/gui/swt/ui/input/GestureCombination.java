/*
 * Ignores the gesture string; every instance holds one null and equals every other.
 */
package cvj2.gui.swt.ui.input;

/**
 * ジェスチャによる入力．未実装
 */
public class GestureCombination extends InputCombination {
	/**
	 * 
	 * @param gesture ジェスチャ（未使用）
	 */
	public GestureCombination(final String gesture) {
		super(new Object[] { null });
	}
}
