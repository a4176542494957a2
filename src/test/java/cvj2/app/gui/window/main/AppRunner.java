/*
 * Starts the real application in-process and drives it from SWT timers on the UI thread. run
 * schedules a watchdog that disposes every shell at the timeout, and a poller that waits for the
 * command handler and fully loaded tabs, runs the script, then closes the main window. Dialog
 * helpers must be registered before the action that opens a modal dialog, because that action
 * blocks until the dialog closes. The first failure from any callback is kept in a static field
 * and rethrown when run returns.
 */
package cvj2.app.gui.window.main;

import cvj2.app.Config;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.window.WindowSelector;
import cvj2.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * テスト用: アプリケーションを cvj2.app.Main.main から起動し、タブが開いたら手順を実行してメインウィンドウを閉じる。
 * Main は1回の起動しか想定していないので、1つのJVMで1回だけ使う。
 */
public class AppRunner {
	public interface Script {
		void run(MainWindowCommandHandler cmd) throws Exception;
	}

	/**
	 * Two minutes for the whole run, checked by the watchdog once a second.
	 */
	private static final long TIMEOUT = 120000;

	/** 最初に起きた失敗 */
	private static Throwable failure;

	/** 設定ファイルのある設定ディレクトリを作る(確認ダイアログを出さないため) */
	public static File newConfigDir(File dir, Config conf) throws Exception {
		dir.mkdirs();
		Util.writeXml(new File(dir, "ComicViewerJ2.xml"), conf);
		return dir;
	}

	/** その題名のダイアログが開いたら、調べてから閉じる */
	public static void closeDialogWhenShown(final String title, final Consumer<Shell> inspect) {
		whenShown(title, s -> {
			inspect.accept(s);
			s.close();
		});
	}

	/** その題名のダイアログが開いたら、そのボタンを押す */
	public static void answerWhenShown(final String title, final String button) {
		whenShown(title, s -> press(s, button));
	}

	/** その題名のダイアログが開いたら、入力欄に書いてから OK を押す */
	public static void inputWhenShown(final String title, final String input) {
		whenShown(title, s -> {
			find(s, Text.class).setText(input);
			press(s, "OK");
		});
	}

	/** その題名のダイアログが開いたら、操作する。失敗したらダイアログを閉じて、run の終わりに報告する */
	public static void whenShown(final String title, final Consumer<Shell> action) {
		final Display display = Display.getDefault();
		// Polls every 200 ms for a visible shell whose title equals the given one exactly, acts on
		// the first match once, then stops rescheduling.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.isVisible() && title.equals(s.getText())) {
						try {
							action.accept(s);
						} catch (Throwable t) {
							if (failure == null) {
								failure = t;
							}
							// Closing the dialog after a failure releases the modal loop waiting
							// on it, so the script can go on and run can report the failure.
							s.close();
						}
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
	}

	/** ラベル(&を除く)がその文字で始まるボタンを押す。"OK" は JFace の OK ボタンも指す */
	public static void press(Composite c, String label) {
		for (Button b : findAll(c, Button.class)) {
			// Prefix match after removing mnemonic ampersands; a JFace OK button is also
			// recognised by OK_ID in its data, whatever its label reads.
			if (b.getText().replace("&", "").startsWith(label)
					|| (label.equals("OK") && Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))) {
				// Sends Selection directly without focusing or clicking, and presses only the
				// first match in depth-first order.
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	public static <T extends Control> T find(Composite c, Class<T> type) {
		// Throws IndexOutOfBoundsException when nothing matches.
		return findAll(c, type).get(0);
	}

	public static <T extends Control> List<T> findAll(Composite c, Class<T> type) {
		List<T> ret = new ArrayList<T>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child)) {
				ret.add(type.cast(child));
			}
			if (child instanceof Composite) {
				ret.addAll(findAll((Composite) child, type));
			}
		}
		return ret;
	}

	public static void run(final Script script, String... args) throws Throwable {
		final Display display = Display.getDefault();
		final long deadline = System.currentTimeMillis() + TIMEOUT;
		// 時間切れなら残ったウィンドウ(エラーダイアログを含む)をすべて閉じる
		display.timerExec(1000, new Runnable() {
			public void run() {
				if (System.currentTimeMillis() < deadline) {
					display.timerExec(1000, this);
					return;
				}
				StringBuilder titles = new StringBuilder();
				for (Shell s : display.getShells()) {
					titles.append(" [").append(s.getText()).append("]");
					s.dispose();
				}
				if (failure == null) {
					failure = new AssertionError("timeout:" + titles);
				}
			}
		});
		display.timerExec(300, new Runnable() {
			public void run() {
				MainWindow wnd = WindowSelector.instance().getMainWindow();
				// The script must not see a tab whose list model is still null, so it waits until
				// every tab has one and at least one tab exists.
				if (MainWindow.MyAction.cmd == null || !tabsOpened(wnd)) {
					display.timerExec(200, this);
					return;
				}
				try {
					script.run(MainWindow.MyAction.cmd);
				} catch (Throwable t) {
					if (failure == null) {
						failure = t;
					}
				}
				if (!wnd.getShell().isDisposed()) {
					wnd.getShell().close();
				}
			}
		});
		// Runs the application's event loop; every timer scheduled above fires inside this call.
		cvj2.app.Main.main(args);
		if (failure != null) {
			throw failure;
		}
	}

	private static boolean tabsOpened(MainWindow wnd) {
		for (CTabItem item : wnd.getTabFolder().getItems()) {
			if (((ListPanel) item.getControl()).getModel() == null) {
				return false;
			}
		}
		return wnd.getTabFolder().getItemCount() > 0;
	}

	/** たまっているイベントを処理する(利用者の操作の間と同じように) */
	public static void flush() {
		// readAndDispatch returns false once nothing is pending, which ends the loop.
		while (Display.getDefault().readAndDispatch()) {
			// 処理を続ける
		}
	}

	/** 条件が成り立つまでイベントを処理する */
	public static void waitUntil(BooleanSupplier cond) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			// Sleeps only when no event was pending, so waiting neither spins nor delays events;
			// the limit is 30 seconds.
			if (!display.readAndDispatch()) {
				try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
			}
		}
	}
}
