package cvj2.gui.swt.util;

import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class WaitCursor {

	private WaitCursor() {}

	/**
	 * 作業待機の表示を出して作業を実行する
	 * @param <T>
	 * @param shell 待機カーソルを表示するシェル
	 * @param work 待機作業
	 * @return 作業の返り値
	 */
	public static <T> T start(Shell shell, Work<T> work) {
		Cursor oldCursor =  shell.getCursor();
		shell.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_WAIT));
		// Disabling the shell blocks user input, but the loop below still dispatches paint and
		// timer events.
		shell.setEnabled(false);
		try {
			BgThread<T> t = new BgThread<T>(work);
			t.start();	// 別スレッドで作業実行

			// This is a nested event loop, so start must run on the UI thread. If the shell is
			// disposed first, it returns whatever ret holds at that moment.
			while (!t.finish && !shell.isDisposed()) {
				if (!shell.getDisplay().readAndDispatch()) {
					shell.getDisplay().sleep();
				}
			}
			if (t.exception != null) {
				// Any Throwable from the work, Errors included, is rethrown wrapped in a
				// RuntimeException on the calling thread.
				throw new RuntimeException(t.exception);
			}
			return t.ret;
		} finally {
			if (!shell.isDisposed()) {
				shell.setCursor(oldCursor);
				shell.setEnabled(true);
			}
		}
	}

	//ただ別スレッドで実行するだけ
	private static class BgThread<T> extends Thread {
		volatile T ret;
		/**
		 * These are volatile so the UI thread sees the values written by the worker thread.
		 */
		volatile boolean finish = false;
		volatile Throwable exception;
		private Work<T> work;
		public BgThread(Work<T> work) {
			this.work = work;
		}
		@Override
		public void run() {
			try {
				ret = work.run();
			} catch (Throwable e) {
				Log.e(e);
				this.exception = e;
			} finally {
				// finish is written last, so ret or exception is already visible when the loop
				// sees finish. wake lets a sleeping UI thread see it at once.
				finish = true;
				Display.getDefault().wake();
			}
		}
	}

	/**
	 * run() executes off the UI thread, so it must not touch widgets directly.
	 */
	public interface Work<T> {
		public T run();
	}
}
