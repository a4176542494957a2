package cvj2.app.gui.window.main;

import cvj2.app.Config;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.window.WindowSelector;
import cvj2.util.Util;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * テスト用: アプリケーションを cvj2.app.Main.main から起動し、タブが開いたら手順を実行してメインウィンドウを閉じる。
 * Main は1回の起動しか想定していないので、1つのJVMで1回だけ使う。
 */
public class AppRunner {
	public interface Script {
		void run(MainWindowCommandHandler cmd) throws Exception;
	}

	private static final long TIMEOUT = 120000;

	/** 設定ファイルのある設定ディレクトリを作る(確認ダイアログを出さないため) */
	public static File newConfigDir(File dir, Config conf) throws Exception {
		dir.mkdirs();
		Util.writeXml(new File(dir, "ComicViewerJ2.xml"), conf);
		return dir;
	}

	/** その題名のダイアログが開いたら、調べてから閉じる */
	public static void closeDialogWhenShown(final String title, final Consumer<Shell> inspect) {
		final Display display = Display.getDefault();
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (title.equals(s.getText())) {
						inspect.accept(s);
						s.close();
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
	}

	public static void run(final Script script, String... args) throws Throwable {
		final Display display = Display.getDefault();
		final Throwable[] failure = {null};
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
				if (failure[0] == null) {
					failure[0] = new AssertionError("timeout:" + titles);
				}
			}
		});
		display.timerExec(300, new Runnable() {
			public void run() {
				MainWindow wnd = WindowSelector.instance().getMainWindow();
				if (MainWindow.MyAction.cmd == null || !tabsOpened(wnd)) {
					display.timerExec(200, this);
					return;
				}
				try {
					script.run(MainWindow.MyAction.cmd);
				} catch (Throwable t) {
					failure[0] = t;
				}
				if (!wnd.getShell().isDisposed()) {
					wnd.getShell().close();
				}
			}
		});
		cvj2.app.Main.main(args);
		if (failure[0] != null) {
			throw failure[0];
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
			if (!display.readAndDispatch()) {
				try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
			}
		}
	}
}
