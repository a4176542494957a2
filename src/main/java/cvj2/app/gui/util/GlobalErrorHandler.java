/*
 * Queues error reports from any thread and shows them one at a time from a daemon thread. The
 * public set methods log on the caller's thread and append to the list under LIST_LOCK.
 * CheckThread polls reportErrorMsgBox, sleeping 500 ms whenever the queue is empty. The dialog
 * call blocks the checker until it is closed, so later errors wait in order. Choosing "don't show
 * again" stores the message text, and only a later report with exactly that text is skipped.
 */
package cvj2.app.gui.util;

import cvj2.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;

/**
 * アプリケーションで発生したシステムエラーを通知・報告するウィンドウを
 * 生成するロジックをまとめたクラスです。
 */
public class GlobalErrorHandler
{
	/** 唯一のインスタンス */
	private static GlobalErrorHandler instance = new GlobalErrorHandler();
	/** デバッグモードかどうか。でなければデバッグ用メッセを抑制 */
	public static boolean isDebug;

	/** エラーキューに対する排他制御用オブジェクト */
	private Object LIST_LOCK = new String("LIST_LOCK");
	/** エラーキュー */
	private List<ErrorInfo> list = new ArrayList<ErrorInfo>();
	/** エラーキューを処理するスレッド */
	private CheckThread checkThread;

	/**
	 * 個々のエラーメッセージの情報
	 */
	private static class ErrorInfo
	{
		boolean isFatal;
		Throwable exception;
		String msg;
	}

	/** 表示しないよう指定されたメッセージ。同じエラーが出た時に黙らせる */
	private String lastErrorMessage = "";

	/**
	 * インスタンスを取得します。
	 * @return 唯一のインスタンス
	 */
	public static GlobalErrorHandler instance() { return instance; }

	/**
	 * コンストラクタです。
	 */
	private GlobalErrorHandler() {
		// The thread starts during static initialization, when the singleton is built.
		checkThread = new CheckThread();
		// As a daemon it does not keep the JVM alive after other threads end.
		checkThread.setDaemon(true);
		checkThread.setName("GEH");
		checkThread.start();
	}

	/**
	 * 即強制終了が可能な重大なエラーのメッセージを表示します。
	 * @param msg メッセージ
	 * @param e 例外、無いならnull
	 */
	public void setFatalMessage(String msg, Throwable e)
	{
		Log.start(msg, e);
		addError(msg, e, true);
	}
	
	/**
	 * エラーのメッセージを表示します。
	 * @param msg メッセージ
	 * @param e 例外、無いならnull
	 */
	public void setErrorMessage(String msg, Throwable e)
	{
		Log.start(msg, e);
		addError(msg, e, false);
	}
	
	/**
	 * デバッグ用のメッセージを表示します。
	 * デバッグ用モード以外の場合は無視されます。
	 * 
	 * @param msg メッセージ
	 * @param e 例外、無いならnull
	 */
	public void setDebugMessage(String msg, Throwable e)
	{
		Log.start(msg, e);
		// Debug messages are always logged but are queued only when isDebug is set.
		if( !isDebug ) return;
		addError("デバッグ用メッセージ\n\n" +msg, e, false);
	}
	
	/**
	 * エラーメッセージをキューの後ろに追加します。
	 * @param msg メッセージ
	 * @param e 例外、無いならnull
	 * @param isFatal 重大なエラーならtrue
	 */
	private void addError(String msg, Throwable e, boolean isFatal)
	{
		ErrorInfo ei = new ErrorInfo();
		ei.exception = e;
		ei.msg = msg;
		ei.isFatal = isFatal;
		
		synchronized( LIST_LOCK ) {
			list.add(ei);
		}
	}
	
	/**
	 * キューからメッセージを吸い込んで処理します。
	 * キューが空の場合は何もせずfalseを返します。
	 * 
	 * @return メッセージを処理したらtrue
	 */
	private boolean reportErrorMsgBox()
	{
		ErrorInfo ei;
		// キューから一つメッセージを取り出す
		synchronized( LIST_LOCK ) {
			// An empty queue returns false, which tells CheckThread to sleep.
			if( list.size() == 0 ) return false;
			// Removing index 0 gives first-in, first-out order.
			ei = list.remove(0);
		}
		
		// 表示しないよう指定されたメッセージは抑制
		if( StringUtils.equals(ei.msg, lastErrorMessage) ) return true;
		
		String dispMsg = getErrMsg(ei, true);
		String innerMsg = getErrMsg(ei, false);
		
		// 通常エラー
		if( !ei.isFatal ) {
			int ret = MsgBox.showMsgBoxDialog("エラー", SWT.ICON_ERROR,
					new String[]{"閉じる", "同じエラーを表示しない"},
					new char[2], 0, dispMsg, innerMsg);
			// Index 1 is the second button, "don't show the same error".
			if( ret == 1 ) lastErrorMessage = ei.msg;
			return true;
		}
		
		// 以下は重大なエラーの場合
		
		// OOMが発生したかを確認する
		boolean oomErr = false;
		// An OutOfMemoryError anywhere in the cause chain switches the header to the
		// memory-shortage text.
		Throwable parentEx = ei.exception;
		while( parentEx != null ) {
			if( parentEx instanceof OutOfMemoryError ) oomErr = true;
			parentEx = parentEx.getCause();
		}
		
		String s = "大変恐縮ですが重大なエラーが発生してしまいました。\n" +
					"プログラム内部が正常でなくなっているかもしれません。\n" +
					"もし可能なら、アプリケーションを再起動させてみてください。\n\n";
		if( oomErr ) {
			s = "メモリー不足のエラーが発生してしまいました。\n" +
				"システム設定を見直してみてください。\n" +
				"プログラム内部が正常でなくなっているかもしれません。\n" +
				"もし可能なら、アプリケーションを再起動させてみてください。\n\n";
		}
		
		dispMsg = s + dispMsg;
		innerMsg = s + innerMsg;
		
		int ret = MsgBox.showMsgBoxDialog("重大なエラー", SWT.ICON_ERROR,
				new String[]{"閉じる", "同じエラーを表示しない", "今すぐ強制終了"},
				new char[3], 0, dispMsg, innerMsg);
		
		// Index 2, the third button, ends the process with status 1.
		if( ret == 2 ) {
			Log.e("強制終了します");
			System.exit(1);
		}
		
		if( ret == 1 ) lastErrorMessage = ei.msg;
		
		return true;
	}
	
	/**
	 * エラー情報から表示用または詳細用のメッセージ文字列を作って返します。
	 * @param ei エラー情報
	 * @param dispMsg 表示用ならtrue、詳細用ならfalse
	 * @return メッセージ文字列
	 */
	private String getErrMsg(ErrorInfo ei, boolean dispMsg)
	{
		// With no exception, both versions are just the message.
		if( ei.exception == null ) return ei.msg;
		
		Throwable e = ei.exception;
		if( dispMsg ) {
			// The display version shows the stack of the root cause, and the detailed version
			// shows the top exception.
			while( e.getCause() != null ) {
				e = e.getCause();
			}
		}
		String[] lines = StringUtils.split(Log.getErrString(e), '\n');
		
		// With 15, a 40-line trace is cut to its first 15 lines for display, while the detailed
		// text keeps all 40.
		int maxline = (dispMsg)?15:Integer.MAX_VALUE;
		
		return ei.msg + "\n\n" +
				ei.exception.getMessage() + "\n" +
				StringUtils.join(lines, '\n', 0, Math.min(maxline, lines.length));
	}

	/**
	 * エラーキューを処理するだけのスレッドです。
	 */
	private class CheckThread extends Thread
	{
		@Override
		public void run()
		{
			while( true ) {
				try {
					// キューからデータを吐き出す
					if( !reportErrorMsgBox() ) {
						// 何もなければ、しばし待機
						Thread.sleep(500);
					}
				} catch( InterruptedException e ) {
					// Interruption is only logged, and the loop keeps running.
					Log.e(e);
				}
			}
		}
	}
}
