/*
 * Builds its text anew through create on every toString call.
 */
package cvj2.util;

/**
 * toString()の呼び出し時にcreate()で文字列を生成するための基底クラス
 */
public abstract class LateBindString {
	public abstract String create();
	@Override
    public String toString() {
    	return create();
    }
}
