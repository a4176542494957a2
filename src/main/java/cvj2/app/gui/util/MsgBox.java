package cvj2.app.gui.util;

import cvj2.app.Config;
import cvj2.app.gui.dialogs.MsgBoxDialog;
import cvj2.app.gui.window.WindowSelector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * メッセージボックスの表示ロジックをまとめたユーティリティクラス
 */
public class MsgBox
{
	/** 押されたボタンを示す列挙 */
	public enum Ret
	{
		/** OK */
		OK,
		/** キャンセル */
		CANCEL,
		/** YES */
		YES,
		/** NO */
		NO,
		/** 全て */
		ALL,
	}

	/**
	 * コンストラクタ
	 */
	private MsgBox() {}

	/**
	 * Ok / キャンセルダイアログを表示します。
	 * OKが押されたか否かを返します。
	 * 
	 * @param title タイトル
	 * @param msg 表示メッセージ
	 * @return OKが押されたならtrue、それ以外はfalse
	 */
	public static boolean okCancel(String title, String msg)
	{
		String[] btns = new String[]{"&OK", "キャンセル(&C)"};
		// The shortcut characters line up with the buttons by index, and each is the letter marked
		// by '&' in its label. Any index other than 0 counts as not OK.
		int ret = showMsgBoxDialog(title, SWT.ICON_QUESTION, btns, new char[]{'o', 'c'}, 0, msg);
		if( ret == 0 ) return true;
		return false;
	}

	/**
	 * Ok / 全て / キャンセルダイアログを表示します。
	 * 押されたボタンを返します。
	 * 
	 * @param title タイトル
	 * @param msg 表示メッセージ
	 * @return 押されたボタン
	 */
	public static Ret okAllCancel(String title, String msg)
	{
		String[] btns = new String[]{"&OK", "全て(&A)", "キャンセル(&C)"};
		int ret = showMsgBoxDialog(title, SWT.ICON_QUESTION, btns, new char[]{'o', 'a', 'c'}, 0, msg);
		if( ret == 0 ) return Ret.OK;
		if( ret == 1 ) return Ret.ALL;
		// Any index other than 0 or 1 is treated as cancel.
		return Ret.CANCEL;
	}

	/**
	 * Yes / 全て / No / キャンセルダイアログを表示します。
	 * 押されたボタンを返します。
	 * 
	 * @param title タイトル
	 * @param msg 表示メッセージ
	 * @return 押されたボタン
	 */
	public static Ret yesAllNoCancel(String title, String msg)
	{
		String[] btns = new String[]{"はい(&Y)", "全て(&A)", "いいえ(&N)", "キャンセル(&C)"};
		int ret = showMsgBoxDialog(title, SWT.ICON_QUESTION, btns, new char[]{'y', 'a', 'n', 'c'}, 0, msg);
		if( ret == 0 ) return Ret.YES;
		if( ret == 1 ) return Ret.ALL;
		if( ret == 2 ) return Ret.NO;
		// Any index other than 0, 1 or 2 is treated as cancel.
		return Ret.CANCEL;
	}

	/**
	 * Yes / No / キャンセルダイアログを表示します。
	 * 押されたボタンを返します。
	 * 
	 * @param title タイトル
	 * @param msg 表示メッセージ
	 * @return 押されたボタン
	 */
	public static Ret yesNoCancel(String title, String msg)
	{
		String[] btns = new String[]{"はい(&Y)", "いいえ(&N)", "キャンセル(&C)"};
		int ret = showMsgBoxDialog(title, SWT.ICON_QUESTION, btns, new char[]{'y', 'n', 'c'}, 0, msg);
		if( ret == 0 ) return Ret.YES;
		if( ret == 1 ) return Ret.NO;
		return Ret.CANCEL;
	}

	/**
	 * エラーメッセージを表示します。
	 *
	 * @param title タイトル
	 * @param msg 表示メッセージ
	 */
	public static void error(String title, String msg)
	{
		String[] btns = new String[]{"閉じる(&C)"};
		showMsgBoxDialog(title, SWT.ICON_ERROR, btns, new char[]{'c'}, 0, msg);
	}

	/**
	 * エラーメッセージを表示します。
	 *
	 * @param title タイトル
	 * @param dispMsg 表示メッセージ
	 * @param innerMsg 詳細メッセージ
	 */
	public static void error(String title, String dispMsg, String innerMsg)
	{
		String[] btns = new String[]{"閉じる(&C)"};
		showMsgBoxDialog(title, SWT.ICON_ERROR, btns, new char[]{'c'}, 0, dispMsg, innerMsg);
	}

	/**
	 * インフォメーションを表示します。
	 *
	 * @param title タイトル
	 * @param msg 表示メッセージ
	 */
	public static void info(String title, String msg)
	{
		String[] btns = new String[]{"閉じる(&C)"};
		showMsgBoxDialog(title, SWT.ICON_INFORMATION, btns, new char[]{'c'}, 0, msg);
	}

	/**
	 * メッセージボックスを表示し、押されたボタンのインデックスを返します。
	 * UIスレッド以外から呼び出された場合もUIスレッドで表示します。
	 * 
	 * @param title タイトルバーに表示する文字列、
	 * @param icon ダイアログに表示するアイコン
	 * @param buttonNames ボタン名を表す文字列の配列
	 * @param shortcutChars ショートカットとして押した場合の文字の配列
	 * @param defaultButtonIndex デフォルトのボタンインデックス
	 * @param dispMsg メインで表示するメッセージとなる文字列
	 * @return 押されたボタンのインデックス
	 */
	public static int showMsgBoxDialog(String title,
										int icon,
										String[] buttonNames,
										char[] shortcutChars,
										int defaultButtonIndex,
										String dispMsg)
	{
		// Passing null means the dialog is shown without a detailed message.
		return showMsgBoxDialog(title, icon, buttonNames, shortcutChars, defaultButtonIndex, dispMsg, null);
	}

	/**
	 * メッセージボックスを表示し、押されたボタンのインデックスを返します。
	 * UIスレッド以外から呼び出された場合もUIスレッドで表示します。
	 * 
	 * @param title タイトルバーに表示する文字列、
	 * @param icon ダイアログに表示するアイコン
	 * @param buttonNames ボタン名を表す文字列の配列
	 * @param shortcutChars ショートカットとして押した場合の文字の配列
	 * @param defaultButtonIndex デフォルトのボタンインデックス
	 * @param dispMsg メインで表示するメッセージとなる文字列
	 * @param detailedMsg 詳細として表示するメッセージとなる文字列
	 * @return 押されたボタンのインデックス
	 */
	public static int showMsgBoxDialog(final String title,
										final int icon,
										final String[] buttonNames,
										final char[] shortcutChars,
										final int defaultButtonIndex,
										final String dispMsg,
										final String detailedMsg)
	{
		// UIスレッドならそのまま表示、別のスレッドから呼び出された場合はsyncExecで表示
		if( Display.getCurrent() != null )
			return showMsgBoxDialog_inUiThread(title, icon, buttonNames, shortcutChars, defaultButtonIndex, dispMsg, detailedMsg);
		
		// A one-element array lets the anonymous Runnable hand its result back, since the captured
		// local must be final. syncExec blocks the calling thread until the dialog closes on the
		// UI thread.
		final int[] ret = new int[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ret[0] = showMsgBoxDialog_inUiThread(title, icon, buttonNames, shortcutChars, defaultButtonIndex, dispMsg, detailedMsg);
			}
		});
		return ret[0];
	}
	
	/**
	 * UIスレッド内でダイアログを表示します。
	 * 引数はshowMsgBoxDialogと同じです。
	 * 
	 * @param title タイトルバーに表示する文字列、
	 * @param icon ダイアログに表示するアイコン
	 * @param buttonNames ボタン名を表す文字列の配列
	 * @param shortcutChars ショートカットとして押した場合の文字の配列
	 * @param defaultButtonIndex デフォルトのボタンインデックス
	 * @param dispMsg メインで表示するメッセージとなる文字列
	 * @param detailedMsg 詳細として表示するメッセージとなる文字列
	 * @return 押されたボタンのインデックス
	 */
	private static int showMsgBoxDialog_inUiThread(String title,
									int icon,
									String[] buttonNames,
									char[] shortcutChars,
									int defaultButtonIndex,
									String dispMsg,
									String detailedMsg)
	{
		// 親となるシェルを用意する必要が生じる。
		Shell shell = Display.getCurrent().getActiveShell();
		// The parent is looked up in order: the active shell, then the WindowSelector's current
		// shell, then a temporary Shell.
		if( shell == null ) {
			shell = WindowSelector.instance().getCurrentShell();
		}
		// Only a shell created here is disposed in finally, even if the dialog throws. Borrowed
		// shells are left untouched.
		boolean createShell = false;
		if( shell == null ) {
			shell = new Shell();
			createShell = true;
		}
		
		try {
			// ダイアログを生成して表示
			MsgBoxDialog dlg = new MsgBoxDialog(shell, title, icon, buttonNames, shortcutChars, defaultButtonIndex);
			// 設定に応じて前後に改行を付ける
			if( Config.get().isMsgboxHeadTailCR() )
				dispMsg = "\n" + dispMsg + "\n";
			// The padding is added here, so dialogs shown through syncExec get it too. detailedMsg
			// is passed unchanged.
			return dlg.showMessage(dispMsg, detailedMsg);
		} finally {
			// 生成したShellを破棄
			if( createShell ) shell.dispose();
		}
	}
}
