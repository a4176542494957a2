/*
 * Coordinates navigation, tab labels and status text between the main window and the window
 * currently shown. The main window's tab folder holds one ListPanel per tab; the current window
 * may be the main window itself, a view window or a fullscreen view. Navigation methods act on the
 * ListPanel selected in the main folder, change its directory through setCurrentDir and then let
 * the panel push its state back through updateApplicationWindowState. Status text has two
 * temporary channels: the status bar, which reverts to the last persistent message after a
 * configured delay, and the shell title, which reverts to windowTitle on the next timer tick.
 */
package cvj2.app.gui.window;

import cvj2.app.Config;
import cvj2.app.file.ApplicationLock;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.widgets.ViewPanel;
import cvj2.app.gui.window.view.ViewWindow;
import cvj2.app.gui.window.view.ViewWindowCommandHandler;
import cvj2.app.gui.window.view.ViewWindowFullscreen;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoFactory;
import cvj2.file.fs.FileInfoList;
import cvj2.gui.swt.util.SWTUtil;
import cvj2.util.Log;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

/**
 * ウインドウの動作等を制御する。
 */
public class WindowController {

	/**
	 * Both windows must be non-null. Passing the same window for both marks the controller as
	 * belonging to the main window, and moveCursor checks this by reference.
	 */
	public WindowController(CommonApplicationWindow mainWindow, CommonApplicationWindow currentWindow) {
		assert mainWindow != null && currentWindow != null;
		this.mainWnd = mainWindow;
		this.currentWnd = currentWindow;
	}

	private CommonApplicationWindow mainWnd;
	private CommonApplicationWindow currentWnd;


	// ---------------------------------------------------------
	// 外観設定系

	/**
	 * ウインドウタイトルに現在のフォルダ名の文字列を追加して表示する。
	 * @param title カレントのフォルダ名。未定時は空。
	 */
	private String windowTitle = "";
	/**
	 * title must not be null. An empty title yields only the application name, while "comics"
	 * becomes "comics - ComicViewerJ2". The "(*)" suffix appears when ApplicationLock reports this
	 * is not the first instance. The result is stored in windowTitle so realtime messages can
	 * restore it.
	 */
	public void setTitle(String title) {
		windowTitle = (title.length() == 0 ? "" : title + " - ")
				+ "ComicViewerJ2"
				+ (ApplicationLock.instance().isFirstApp() ? "" : "(*)");
		currentWnd.getShell().setText(windowTitle);
	}

	/** 各タブのタブ名を、CurrentDirを元に最新の状態に合わせる。
	 * フルスクリーンウィンドウの場合は何もしない。 */
	public void updateTabNames() {
		if (currentWnd instanceof ViewWindowFullscreen) {
			return;
		}

		// Tabs are matched by index, so both folders must hold the same items in the same order.
		// Labels come from the main folder's ListPanels but are written to the current window's
		// folder.
		assert mainWnd.getTabFolder().getItemCount() == currentWnd.getTabFolder().getItemCount();
		CTabItem[] mainItems = mainWnd.getTabFolder().getItems();
		for (int i = 0; i < mainWnd.getTabFolder().getItemCount(); i++) {
			// The selected tab shows the full absolute path, and the others show only the folder
			// name.
			boolean focus = mainItems[i] == mainWnd.getTabFolder().getSelection();
			ListPanel lp = (ListPanel)mainItems[i].getControl();
			CTabItem item = currentWnd.getTabFolder().getItem(i);
			if (focus) {
				item.setText(SWTUtil.escapeControlText(lp.getCurrentDir().getAbsolutePath()));
			} else {
				item.setText(SWTUtil.escapeControlText(lp.getCurrentDir().getName()));
			}
		}
	}


	public void updateMenuStatus() {
		ListPanel lp = getCurrentListPanel();
		// With no selected tab, thumbnail mode is passed as false and the sort element as null.
		currentWnd.updateMenuState(lp != null ? lp.isThumbnailMode() : false, lp == null ? null : lp.getSort());
	}


	/**
	 * ステータスバーに表示する画像状態等の情報を設定する。
	 */
	public void setStatusFileMessage(String msg) {
		currentWnd.setStatusFileMessage(msg);
	}


	// ---------------------------------------------------------
	// ナビゲーション系

	/** 現在選択中のListPanelを取得する。無い場合はnullを返す。 */
	public ListPanel getCurrentListPanel() {
		// The selection is always read from the main window's folder, even when a view window is
		// current, so every navigation follows the main window's selected tab.
		CTabItem item = mainWnd.getTabFolder().getSelection();
		if (item == null) return null;
		return (ListPanel)item.getControl();
	}

	/** 現在選択中のタブ番号を取得する。 */
	public int getCurrentTabIndex() {
		return mainWnd.getTabFolder().getSelectionIndex();
	}

	/** 現在のフォルダリロードを行う。詳細メッセージの表示もここで行う。 */

	public void refresh() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) return;

		// このタイミングで設定更新
		lp.setMouseScrollType(Config.get().getMainWindowMouseScrollType());

		// The title shows this text only until the next timer tick, which covers the synchronous
		// reload below.
		setRealtimeStatusMessageTemporary("ファイル一覧更新");
		// A new FileInfo reads the folder's existence again, so a folder deleted on disk falls
		// back to its parent.
		FileInfo dir = lp.getCurrentDir();
		setCurrentDir(dir == FileInfo.ROOT ? dir : FileInfoFactory.create(dir.getFile()), null);
		setStatusMessageTemporary("最新のファイル一覧を表示しました");
	}


	/** 一つ上の階層のフォルダへ移動する。 */
	public void moveToParent() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) return;

		FileInfo parent = lp.getCurrentDir().getParent();

		// 親がROOTで、その子が一つだけの場合は移動しない
		if (parent == FileInfo.ROOT && parent.getList().size() == 1) return;

		setRealtimeStatusMessageTemporary("親ディレクトリに移動");
		// The folder being left is passed as selFile, the entry to select in the parent's list.
		setCurrentDir(parent, lp.getCurrentDir());
		setStatusMessageTemporary("親ディレクトリに移動しました");
	}

	/** ホームディレクトリに移動する。 */
	public void moveToHome() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) return;

		// The home path is read from Config on each call, so a changed setting applies on the next
		// move.
		FileInfo home = FileInfoFactory.create(new File(Config.get().getHomeDir()));
		setRealtimeStatusMessageTemporary("ホームディレクトリに移動");
		setCurrentDir(home, null);
		setStatusMessageTemporary("ホームディレクトリに移動しました");
	}

	/**
	 * Precondition: a ListPanel tab is selected, and every caller returns early otherwise. After
	 * the directory changes, the panel updates window state through this controller.
	 */
	private void setCurrentDir(FileInfo dir, FileInfo selFile) {
		ListPanel lp = getCurrentListPanel();
		assert(lp != null);

		lp.setCurrentDir(dir, selFile);
		lp.updateApplicationWindowState(this);
	}

	/**
	 * 選択位置を変更する。
	 * MainWindow以外からの呼び出し時のみ、ウィンドウ状態の更新と
	 * 移動できなかった場合のステータス表示を行う。
	 *
	 * @param moveCol 列方向の移動量
	 * @param moveRow 行方向の移動量
	 * @param movePage ページ方向の移動量
	 * @param headTailDirection 先頭方向、末尾方向への移動
	 */
	public void moveCursor(int moveCol, int moveRow, int movePage, int headTailDirection) {
		// カレントのタブがListPanelで無ければ何もしない
		ListPanel lp = getCurrentListPanel();
		if (lp == null) return;

		// The return value tells whether the cursor actually moved; the two trailing flags are
		// passed as false.
		boolean move = lp.getSelection().moveCursor(moveCol, moveRow, movePage, headTailDirection, false, false);

		// This is a reference comparison. Only a controller for a view window updates window state
		// here and reports a blocked move.
		if (mainWnd != currentWnd) {
			lp.updateApplicationWindowState(this);
			if (!move) {
				setStatusMessageTemporary("これ以上進めません");
			}
		}

	}


	/**
	 * タブの選択を移動する。範囲外の場合は反対側の端へ回り込む。
	 * @param delta 移動量(-1、0、1)
	 */
	public void moveTabSelect(int delta) {
		if (getCurrentListPanel() == null) return;

		CTabFolder tab = mainWnd.getTabFolder();
		// Wrap example with 3 tabs: index 0 with delta -1 gives -1, which becomes 2. Index 2 with
		// delta 1 gives 3, which becomes 0. A delta of 0 reselects the current tab.
		int i = tab.getSelectionIndex() + delta;
		if (i < 0) i = tab.getItems().length - 1;
		if (i >= tab.getItems().length) i = 0;

		tab.setSelection(i);

		// Main/Sub同時選択
		if (!(currentWnd instanceof ViewWindowFullscreen)) {
			// The current window's folder mirrors the main selection by index. This step is
			// skipped for the fullscreen window.
			currentWnd.getTabFolder().setSelection(i);
		}

		// フォルダ再表示
		refresh();

		// タブ移動に伴いApplicationWindow状態を変更
		getCurrentListPanel().updateApplicationWindowState(this);
	}


	/**
	 * ディレクトリの順番上の前・次の同階層ディレクトリへ移動する。
	 * フォルダのみを対象とし、ファイルは除外される。
	 * 該当する対象が無い場合は移動しない。
	 * @param direction 次の方なら1、前の方から-1
	 */
	public void moveSiblingDir(int direction) {
		// カレントのタブがListPanelで無ければ何もしない
		ListPanel lp = getCurrentListPanel();
		if (lp == null) return;

		FileInfo dir = lp.getCurrentDir();

		FileInfoList parentChilds = dir.getParent().getList();
		// A negative result is read as -(insertion point) - 1, as with Arrays.binarySearch, and is
		// decoded below.
		int index = parentChilds.find(dir);

		if (index >= 0) {
			index += direction;
		} else {
			// 一覧に存在しないディレクトリだった場合は挿入位置から求める
			index = -1 * (index + 1);
			// Example: find returns -4, so the insertion point is 3. Forward starts at 3, the
			// entry after where dir would sit; backward starts at 2, the entry before it. A dir
			// found at index 5 starts at 6 or 4.
			if (direction < 0) {
				index--;
			}
		}

		// 移動メッセージ
		if (direction < 0) {
			setRealtimeStatusMessageTemporary("前のディレクトリに移動");
		} else {
			setRealtimeStatusMessageTemporary("次のディレクトリに移動");
		}

		// インデックスが範囲内で、移動方向にディレクトリがあれば移動
		while(0 <= index && index < parentChilds.size()) {
			FileInfo newDir = parentChilds.get(index);
			// Files are stepped over in the same direction until a directory is found or the index
			// leaves the list. The first directory reached is used.
			if (newDir.isDirectory()) {
				setCurrentDir(newDir, null);

				// 移動メッセージ
				if (direction < 0) {
					setStatusMessageTemporary("前のディレクトリに移動しました");
				} else {
					setStatusMessageTemporary("次のディレクトリに移動しました");
				}
				return;
			}
			index += direction;
		}

		// 移動先が無い場合
		setStatusMessageTemporary("これ以上進めません");

	}

	/** ステータスバーに表示するメッセージ（一時的に表示するメッセージが消えた後に表示）
	 * @see #setStatusMessageTemporary(String)
	 */
	private String statusMessage = "";
	/** ステータスバーに表示するメッセージを設定する。
	 * @see #setStatusMessageTemporary(String)
	 */
	public void setStatusMessage(String message) {
		// The message is stored even while a temporary message hides it, so the temporary timer
		// can restore it later.
		Log.ut_start(message);
		statusMessage = message;

		// 一時的に表示中でなければ表示
		if (lastStatusMessageTemporary == null) {
			// Shown immediately with busy false only when no temporary message is pending.
			currentWnd.setStatus(message, false);
		}
	}

	/**
	 * ステータスバーに表示するメッセージ(一時表示用)。
	 * 同時に設定された場合、後がけ優先。
	 * 一定時間後に通常のメッセージへ戻す。
	 */
	private String lastStatusMessageTemporary = null;
	/**
	 * Each call replaces any pending temporary message and starts its own timer, and the message
	 * is shown with busy true. Earlier timers find their string no longer current and do nothing,
	 * so only the latest call restores statusMessage.
	 */
	public void setStatusMessageTemporary(String message) {

		// 参照比較で最新の呼び出しかを判定するため、新しいインスタンスを作る
		final String innerString = new String(message);

		Log.ut_start(innerString);
		this.lastStatusMessageTemporary = innerString;
		currentWnd.setStatus(innerString, true);
		// The delay is read from Config on each call.
		currentWnd.getShell().getDisplay().timerExec(Config.get().getWindowStatusClearTimeMillisec(), new Runnable() {
			public void run() {
				// This is a reference comparison: an equal text from a later call is a different
				// instance, so it still counts as newer.
				if (lastStatusMessageTemporary != innerString) {
					return;
				}
				lastStatusMessageTemporary = null;
				currentWnd.setStatus(statusMessage, false);
			}
		});
	}


	private String lastRealtimeStatusMessage = null;
	/** 即時のウィンドウタイトルでの表示を行う(一時表示用）。逐次的に操作して変更される場合に使う。
	 * 同時に設定された場合、後がけ優先。
	 */
	public void setRealtimeStatusMessageTemporary(String message) {

		// 参照比較で最新の呼び出しかを判定するため、新しいインスタンスを作る
		final String innerString = new String(message);

		Log.ut_start(innerString);
		this.lastRealtimeStatusMessage = innerString;
		// Only the title is overwritten; windowTitle keeps the real title for the restore.
		currentWnd.getShell().setText(innerString);

		// 一時的な表示 ＝ 次のタイマで表示を元に戻す
		currentWnd.getShell().getDisplay().timerExec(1, new Runnable() {
			public void run() {
				// A newer realtime message owns the title, so this older timer leaves it alone.
				if (lastRealtimeStatusMessage != innerString) {
					return;
				}
				// シェルが既に破棄されている場合がある
				if (currentWnd.getShell() == null) return;
				if (currentWnd.getShell().isDisposed()) return;

				// オリジナルに戻す
				currentWnd.getShell().setText(windowTitle);
			}
		});
	}


	//-----------------------------------------------------------
	// ViewWindow使用時のタブ設定系

	/**
	 * 新規作成されたViewWindow用のCTabFolder内に、mainのタブ数分の
	 * CTabItemとViewPanelを生成、配置する。
	 * @param cmdHandler 新規ViewPanelに設定するコマンドハンドラ
	 */
	public void initializeViewWindowTab(ViewWindowCommandHandler cmdHandler) {
		// This must be called on a controller whose current window is a ViewWindow.
		assert(currentWnd instanceof ViewWindow);

		CTabFolder mainTab = mainWnd.getTabFolder();
		CTabFolder currentTab = currentWnd.getTabFolder();

		int tabCount = mainTab.getItemCount();

		for (int i = 0; i < tabCount; i++) {
			// One ViewPanel tab is created per main tab, so indexes line up for updateTabNames and
			// moveTabSelect. No item text is set here.
			CTabItem item = new CTabItem(currentTab, SWT.NONE);
			ViewPanel newVp = new ViewPanel(currentTab, cmdHandler, this);
			item.setControl(newVp);
		}

		// 初期選択を行う
		moveTabSelect(0);

		// 選択されたタブに合わせてタブ名を更新
		updateTabNames();
	}


	/**
	 * 各ListPanelのViewPanelStateのファイル情報(file、file2)をnullにする。
	 */
	public void initViewPanelStateFileInfo() {
		for (CTabItem item : mainWnd.getTabFolder().getItems()) {
			// Every tab of the main tab folder holds a ListPanel.
			ListPanel lp = (ListPanel)item.getControl();
			// Both file references are cleared in every tab's state, not only the selected one.
			lp.getViewPanelState().file = null;
			lp.getViewPanelState().file2 = null;
		}
	}

}
