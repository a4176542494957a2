/*
 * Entry point that runs cvj2.app.Main and, if anything escapes it, logs the error and shows an
 * error box.
 */
package cvj2;

import cvj2.app.gui.util.MsgBox;
import cvj2.util.Log;

/**
 * 起動クラス.
 */
public class Main {
	private Main(){}

	/**
	 * アプリケーション起動クラス
	 */
	public static void main( String[] args ) {
		try {
			cvj2.app.Main.main(args);
		}
		catch (Throwable e) {
			Log.e(e);
			MsgBox.error("プログラムエラー", "深刻なエラーが発生しました\n\n" + e.getMessage() );
		}
	}
}
