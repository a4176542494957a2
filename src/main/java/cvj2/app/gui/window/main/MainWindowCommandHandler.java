/*
 * Routes main-window commands and key shortcuts to handlers that act on the list panel of the
 * selected tab. They open dialogs, run file operations, switch between list and thumbnail views,
 * and manage tabs. Commands are dropped unless the main shell exists, is not disposed and is
 * visible; otherwise they go to the dispatch inherited from CommandHandler. Most handlers get the
 * current ListPanel from the WindowController and return early when it is null, meaning no tab is
 * open. Within this class, tabs are created only by createNewTab, and restoreTabState and
 * saveTabState carry each tab's path and mode through Config.
 */
package cvj2.app.gui.window.main;

import cvj2.app.Config;
import cvj2.app.Main;
import cvj2.app.ParseArg;
import cvj2.app.command.Command;
import cvj2.app.command.CommandHandler;
import cvj2.app.file.ApplicationLock;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.gui.data.Bookmark;
import cvj2.app.gui.data.FileListColumn;
import cvj2.app.gui.dialogs.AboutDialog;
import cvj2.app.gui.dialogs.AddThumbnailDialog1;
import cvj2.app.gui.dialogs.AddThumbnailDialog2;
import cvj2.app.gui.dialogs.BookmarkDialog;
import cvj2.app.gui.dialogs.FilePropertyDialog;
import cvj2.app.gui.dialogs.SMSearchTestDialog;
import cvj2.app.gui.dialogs.SystemMonitorDialog;
import cvj2.app.gui.dialogs.ThumbnailDialog;
import cvj2.app.gui.dialogs.preference.ConfigDialog;
import cvj2.app.gui.util.MsgBox;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.widgets.ListPanelDndUtil;
import cvj2.app.gui.window.WindowController;
import cvj2.app.gui.window.WindowSelector;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoComparator;
import cvj2.file.fs.FileInfoFactory;
import cvj2.file.fs.FileInfoList;
import cvj2.file.fs.FileInfoPDFManager;
import cvj2.file.fs.FileInfoZipManager;
import cvj2.gui.swt.ui.input.InputCombination;
import cvj2.gui.swt.util.WaitCursor;
import cvj2.migemo.Sen;
import cvj2.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

/**
 * メインウインドウで実行するコマンドの実装部分。
 */
public class MainWindowCommandHandler extends CommandHandler {
	/**
	 * The window whose shell, tab folder and menu every handler works on; set once in the
	 * constructor.
	 */
	private MainWindow wnd;
	/**
	 * Created once in the constructor, with the window passed as both arguments; current-panel
	 * lookups, status messages, navigation and tab switching all go through it.
	 */
	private WindowController wndController;
	/**
	 * Holds the id given to setLastInvokeActionId; only handle_FILE_LAUNCH reads it, parsing it as
	 * an integer, and a non-numeric value, as before any id is set, makes that handler do nothing.
	 */
	private String lastInvokeActionId = "";

	/////////////////////////////////////////////////////////////////
	// 基本機能
	/////////////////////////////////////////////////////////////////

	public MainWindowCommandHandler(MainWindow mainWindow) {
		this.wnd = mainWindow;
		this.wndController = new WindowController(mainWindow, mainWindow);
	}

	@Override
	public void execCmd(Command command) {
		// The null test comes first so that isDisposed and isVisible are never called on a missing
		// shell.
		if (wnd.getShell() == null || wnd.getShell().isDisposed() || !wnd.getShell().isVisible()) {
			// メインウィンドウが表示されていないので、
			// メインウィンドウのコマンドは実行不可でreturn
			return;
		}

		super.execCmd(command);
	}

	/**
	 * Resolves a key combination through the main command map. The panel is focused before the
	 * lookup, so focus moves even when the input maps to no command, and the command then passes
	 * the shell check in execCmd a second time.
	 */
	public void handle(InputCombination input) {
		if (wnd.getShell() == null || wnd.getShell().isDisposed() || !wnd.getShell().isVisible()) {
			// メインウィンドウが表示されていないときは、
			// ショートカットを処理しない
			return;
		}

		ListPanel lp = this.getCurrentListPanel();
		if (lp != null) {
			lp.setFocus();
		}

		Command cmd = Config.get().getCmdMapMain().findCommand(input);
		if (cmd == null) {
			return;
		}
		this.execCmd(cmd);

	}

	/**
	 * Stores the id as given; it is only parsed when handle_FILE_LAUNCH runs, so a later call
	 * replaces an earlier id.
	 */
	public void setLastInvokeActionId(String actionId) {
		lastInvokeActionId = actionId;
	}

	/////////////////////////////////////////////////////////////////
	// ファイル操作
	/////////////////////////////////////////////////////////////////

	/**
	 * ファイル-フォルダを開く
	 */
	public void handle_FILE_OPEN_DIR() {
		// With no tab open, a new one is opened first; the panel is then fetched again because lp
		// is still null after that.
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			handle_TAB_OPEN();
		}

		// 開く先のフォルダを選択させる
		MainWindowFileOperation.openDir(getCurrentListPanel());
	}

	/**
	 * ファイル-フォルダ新規作成
	 */
	public void handle_FILE_NEW_DIR() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		MainWindowFileOperation.newDir(lp);
	}

	/**
	 * ファイル-ファイル新規作成
	 */
	public void handle_FILE_NEW_FILE() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		MainWindowFileOperation.newFile(lp);
	}

	/**
	 * ファイル - コマンド実行
	 */
	public void handle_FILE_EXEC() {
		// No null check here; the current panel, possibly null, is passed on as it is.
		MainWindowProgramExecutor.exec(getCurrentListPanel(), wndController);
	}

	/**
	 * ファイル - アプリケーション起動(直前のアクションID)
	 */
	public void handle_FILE_LAUNCH() {
		try {
			// An id of "3" launches program 3, the same as handle_FILE_LAUNCH_3; a
			// NumberFormatException is swallowed, so a non-numeric id does nothing.
			int id = Integer.parseInt(lastInvokeActionId);
			MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), id, wndController);
		} catch (NumberFormatException e) {}
	}

	/**
	 * ファイル - アプリケーション起動 ID:0
	 */
	public void handle_FILE_LAUNCH_0() {
		// The numbered launch handlers 0 to 9 differ only in the fixed id they pass.
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 0, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:1
	 */
	public void handle_FILE_LAUNCH_1() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 1, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:2
	 */
	public void handle_FILE_LAUNCH_2() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 2, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:3
	 */
	public void handle_FILE_LAUNCH_3() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 3, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:4
	 */
	public void handle_FILE_LAUNCH_4() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 4, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:5
	 */
	public void handle_FILE_LAUNCH_5() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 5, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:6
	 */
	public void handle_FILE_LAUNCH_6() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 6, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:7
	 */
	public void handle_FILE_LAUNCH_7() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 7, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:8
	 */
	public void handle_FILE_LAUNCH_8() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 8, wndController);
	}

	/**
	 * ファイル - アプリケーション起動 ID:9
	 */
	public void handle_FILE_LAUNCH_9() {
		MainWindowProgramExecutor.launchProgram(getCurrentListPanel(), 9, wndController);
	}

	/**
	 * ファイル - プロパティ
	 */
	public void handle_FILE_PROPERTY() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// A focused item is required; unlike the bookmark handler, this one does not fall back to
		// the current folder.
		if (lp.getFocusItem() == null) {
			return;
		}

		FilePropertyDialog dlg = new FilePropertyDialog(wnd.getShell(), lp.getFocusItem());
		dlg.open();
	}

	/**
	 * ファイル - 終了
	 */
	public void handle_FILE_EXIT() {
		// The main window is shut down before it is closed.
		wnd.shutdownMainWindow();
		wnd.close();
	}

	/////////////////////////////////////////////////////////////////
	// 編集
	/////////////////////////////////////////////////////////////////

	/**
	 * 編集 - 切り取り(システムクリップボードに送る)
	 */
	public void handle_EDIT_CUT() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// ルートフォルダだったら切り取れない
		if (lp.getCurrentDir() == FileInfo.ROOT) {
			return;
		}

		// Indices come from the panel's selection and are applied to the sorted list, so they
		// match display order. Passing false here is the only thing that sets this apart from the
		// copy handler, which passes true. A false result skips the status message.
		if (!ListPanelDndUtil.handleCutCopy(lp.getModel().getSortedList(), lp.getSelection().getSelectedIndices(),
				false)) {
			return;
		}

		wndController.setStatusMessageTemporary("ファイルをクリップボードに送りました");
	}

	/**
	 * 編集 - コピー(システムクリップボードに送る)
	 */
	public void handle_EDIT_COPY() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// ルートフォルダだったらコピーできない
		if (lp.getCurrentDir() == FileInfo.ROOT) {
			return;
		}

		if (!ListPanelDndUtil.handleCutCopy(lp.getModel().getSortedList(), lp.getSelection()
				.getSelectedIndices(), true)) {
			return;
		}

		wndController.setStatusMessageTemporary("ファイルをクリップボードに送りました");
	}

	/**
	 * 編集 - ペースト(システムクリップボードから)
	 */
	public void handle_EDIT_PASTE() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		MainWindowFileOperation.paste(lp);
	}

	/**
	 * 編集 - 削除
	 */
	public void handle_EDIT_DELETE() {
		MainWindowFileOperation.delete(getCurrentListPanel());
	}

	/**
	 * 編集 - リネーム
	 */
	public void handle_EDIT_RENAME() {
		MainWindowFileOperation.rename(getCurrentListPanel());
	}

	/**
	 * 編集 - 設定(常時)
	 */
	public void handle_EDIT_CONFIG() {
		// Editing settings is refused unless this process is the first instance holding the
		// application lock; checkFirstApp shows why.
		if (!checkFirstApp()) {
			return;
		}

		ConfigDialog.show(wnd.getShell(), this);
	}

	/**
	 * 編集 - ブックマーク管理
	 */
	public void handle_EDIT_BOOKMARK() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// The bookmark proposed is the focused item or, with nothing focused, the current folder,
		// tagged with the panel's present view mode.
		FileInfo selFile = lp.getFocusItem();

		if (selFile == null) {
			selFile = lp.getCurrentDir();
		}

		Bookmark.Elm bmElm = new Bookmark.Elm(selFile.getAbsolutePath(), lp.isThumbnailMode() ? Bookmark.Elm.Type.THUMBNAIL
				: Bookmark.Elm.Type.LIST);

		BookmarkDialog dlg = new BookmarkDialog(wnd.getShell(), bmElm);
		dlg.open();

		// A null result leaves the panel unchanged.
		bmElm = dlg.getSelectBookmarkElm();
		if (bmElm == null) {
			return;
		}

		// As in tab restore, the parent folder is opened and the bookmarked entry is passed as the
		// second argument; the view mode then follows the bookmark's type.
		final FileInfo file = FileInfoFactory.create(new File(bmElm.getPath()));
		lp.setCurrentDir(file.getParent(), file);
		switch (bmElm.getType()) {
		case THUMBNAIL:
			lp.setThumbnailMode(true);
		    break;
		case LIST:
			lp.setThumbnailMode(false);
			break;
		}

	}

	/**
	 * 編集 - サムネイル登録画面
	 */
	public void handle_EDIT_THUMBNAIL() {
		if (!checkFirstApp()) {
			return;
		}

		ListPanel lp = getCurrentListPanel();

		// Unlike most handlers this runs without a tab, giving the dialog a null folder.
		ThumbnailDialog dlg = new ThumbnailDialog(wnd.getShell(),
				(lp == null ? null : lp.getCurrentDir()));
		dlg.open();
	}

	/**
	 * 編集 - サムネイル一括登録
	 */
	public void handle_EDIT_ADD_THUMBNAIL() {
		if (!checkFirstApp()) {
			return;
		}

		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// 条件入力
		AddThumbnailDialog1 dlg1 = new AddThumbnailDialog1(wnd.getShell(), lp.getCurrentDir());
		// Any result other than 0 cancels. After the first dialog closes, its checkDir, checkFile
		// and depth fields are read as the conditions for the second.
		int ret = dlg1.open();
		if (ret != 0) {
			return;
		}

		// 実行
		AddThumbnailDialog2 dlg2 = new AddThumbnailDialog2(wnd.getShell(),
				lp.getCurrentDir(), dlg1.checkDir, dlg1.checkFile, dlg1.depth);

		// The result message is read only after the run dialog returns.
		dlg2.open();

		// 完了メッセージ
		MsgBox.info("サムネイル登録結果", dlg2.getResultMessage());
	}

	/**
	 * 編集 - 検索ヒットアイテム移動(前へ)
	 */
	public void handle_EDIT_SEARCH_PREV() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// -1 moves backward and 1 forward through search hits; both handlers pass the same true
		// flag.
		lp.searchList(-1, true);
	}

	/**
	 * 編集 - 検索ヒットアイテム移動(次へ)
	 */
	public void handle_EDIT_SEARCH_NEXT() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		lp.searchList(1, true);
	}

	/////////////////////////////////////////////////////////////////
	// 表示
	/////////////////////////////////////////////////////////////////

	/**
	 * 表示 - リストモード(切り替え)
	 */
	public void handle_VIEW_LIST_MODE() {
		// Both list and thumbnail commands toggle the mode, so either one flips whatever mode the
		// panel has.
		switchListThumbnailMode();
	}

	/**
	 * 表示 - サムネイルモード(切り替え)
	 */
	public void handle_VIEW_THUMBNAIL_MODE() {
		switchListThumbnailMode();
	}

	/**
	 * 表示 - サムネイルサイズ縮小
	 */
	public void handle_VIEW_THUMBNAIL_SIZE_SHRINK() {
		// thumbnailSizeChange accepts only -1 or +1.
		thumbnailSizeChange(-1);
	}

	/**
	 * 表示 - サムネイルサイズ拡大
	 */
	public void handle_VIEW_THUMBNAIL_SIZE_EXPAND() {
		thumbnailSizeChange(+1);
	}

	/**
	 * 表示 - ホームフォルダへ(常時)
	 */
	public void handle_VIEW_HOME_DIR() {
		wndController.moveToHome();
	}

	/**
	 * 表示 - リフレッシュ
	 */
	public void handle_VIEW_REFRESH() {
		wndController.refresh();
	}

	/**
	 * 表示 - 隠しファイル表示切り替え
	 */
	public void handle_VIEW_HIDE_FILES() {
		// Flips the saved setting and copies it into the static FileInfoList.hideFiles, so the
		// refresh below lists files under the new setting.
		Config conf = Config.get();
		conf.setMainWindowHideFiles(!conf.isMainWindowHideFiles());
		FileInfoList.hideFiles = conf.isMainWindowHideFiles();

		wndController.refresh();
	}

	/**
	 * 表示 - キャッシュクリア
	 */
	public void handle_VIEW_CLEAR_CACHE() {
		// Empties the image, zip, PDF info, PDF document, custom sort and Sen analysis caches,
		// then refreshes so views reload. thumbnailSizeChange and configChanged use this as their
		// reload step.
		BackgroundImageLoader.instance().clearCache();
		FileInfoZipManager.cache.clear();
		FileInfoPDFManager.infoCache.clear();
		FileInfoPDFManager.pdfCache.clear();
		FileInfoComparator.customCmp.clearCache();
		Sen.clearAnalyzeCache();
		wndController.refresh();

		wndController.setStatusMessageTemporary("画像のキャッシュをクリアしました");
	}

	/**
	 * 表示 - 兄弟フォルダへ(前へ)
	 */
	public void handle_VIEW_PREV_DIR() {
		// -1 goes to the previous sibling folder, 1 to the next.
		wndController.moveSiblingDir(-1);
	}

	/**
	 * 表示 - 兄弟フォルダへ(次へ)
	 */
	public void handle_VIEW_NEXT_DIR() {
		wndController.moveSiblingDir(1);
	}

	/**
	 * 表示 - 親フォルダへ(常時)
	 */
	public void handle_VIEW_PARENT_DIR() {
		wndController.moveToParent();
	}

	/**
	 * 表示 - フォルダへ入る(Enterキー)
	 */
	public void handle_VIEW_ENTER_CHILD() {
		Config conf = Config.get();
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		FileInfo sel = lp.getFocusItem();

		if (sel == null) {
			return;
		}

		// 複数選択時はフォルダに入らない
		if (lp.getSelection().getSelectedIndices().size() > 1) {
			return;
		}

		// A focused image opens the view window when that window is enabled; any other non-folder
		// item is run as handle_FILE_EXEC would run it.
		if (!sel.isDirectory() && sel.isImageFile() && Config.get().isViewWindowEnable()) {
			openViewWindow();
			return;
		}

		if (!sel.isDirectory()) {
			MainWindowProgramExecutor.exec(lp, wndController);
			return;
		}

		// The realtime message shows while the folder loads; the temporary one replaces it
		// afterwards.
		wndController.setRealtimeStatusMessageTemporary("子ディレクトリに移動");
		lp.setCurrentDir(sel, null);
		wndController.setStatusMessageTemporary("子ディレクトリに移動しました");

		// && binds tighter than ||, so this reads as (thumbnail mode and its option) or (list mode
		// and its option).
		if (lp.isThumbnailMode() && conf.isMainWindowEnterChildAndShowViewWindowWhenThumbnailMode()
				|| !lp.isThumbnailMode() && conf.isMainWindowEnterChildAndShowViewWindowWhenListMode()) {

			FileInfoList list = lp.getModel().getSortedList();
			// An empty folder stops here, so list.get below never runs on an empty list.
			if (list.size() == 0) {
				return;
			}
			// The focus index comes from the panel after entering the folder, or is forced to 0
			// when the last-focus option is off. Example: option off and the first entry is an
			// image, so focus is set to 0 and the view window opens; if it is a folder nothing
			// more happens.
			int focusIndex = lp.getSelection().getFocusIndex();
			if (!conf.isMainWindowEnterChildAndShowViewWindowReferLastFocus()) {
				focusIndex = 0;
			}
			FileInfo file = list.get(focusIndex);
			if (!file.isDirectory() && file.isImageFile()) {
				// Viewウインドウに切り替える
				lp.getSelection().setFocusIndex(focusIndex);
                if (Config.get().isViewWindowEnable()) {
                    openViewWindow();
                }
			}
		}
	}

	/**
	 * 表示 - 親フォルダへ(リストモード時のみ)
	 */
	public void handle_VIEW_PARENT_DIR_ON_LIST_MODE() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// リストモード以外は、親フォルダへ入らない
		if (lp.isThumbnailMode()) {
			return;
		}

		// Delegates after the mode check, so this variant does nothing in thumbnail mode.
		handle_VIEW_PARENT_DIR();
	}

	/**
	 * 表示 - フォルダへ入る(リストモード時のみ)
	 */
	public void handle_VIEW_ENTER_CHILD_ON_LIST_MODE() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// リストモード以外は、フォルダへ入らない
		if (lp.isThumbnailMode()) {
			return;
		}

		handle_VIEW_ENTER_CHILD();
	}

	/**
	 * 表示 - ソート
	 */
	public void handle_VIEW_SORT() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		// With no sort set, acts as a click on the name column; otherwise it repeats a click on
		// the column already sorted.
		if (lp.getSort() == null) {
			lp.columnClicked(FileListColumn.NAME);
		} else {
			lp.columnClicked(lp.getSort().getColumn());
		}

	}

	/**
	 * 表示 - ソート(名前)
	 */
	public void handle_VIEW_SORT_NAME() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		lp.columnClicked(FileListColumn.NAME);
	}

	/**
	 * 表示 - ソート(拡張子)
	 */
	public void handle_VIEW_SORT_EXT() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		lp.columnClicked(FileListColumn.EXT);
	}

	/**
	 * 表示 - ソート(サイズ)
	 */
	public void handle_VIEW_SORT_SIZE() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		lp.columnClicked(FileListColumn.SIZE);
	}

	/**
	 * 表示 - ソート(日付)
	 */
	public void handle_VIEW_SORT_DATE() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		lp.columnClicked(FileListColumn.DATE);
	}

	/////////////////////////////////////////////////////////////////
	// タブ
	/////////////////////////////////////////////////////////////////

	/**
	 * 表示 - 新しいタブ
	 */
	public void handle_TAB_OPEN() {
		Config conf = Config.get();
		// The limit counts all open tabs; at the limit nothing is created.
		if (wnd.getTabFolder().getItemCount() >= conf.getMainWindowTabMax()) {
			MsgBox.info("お知らせ", "これ以上タブは開けません。\nもっと多くのタブを開きたいときは、設定を変更してください。");
			return;
		}

		// Read before createNewTab, which selects the new tab, so it holds the panel that was
		// active before.
		ListPanel currentLp = getCurrentListPanel();

		ListPanel newLp = createNewTab();

		wndController.setRealtimeStatusMessageTemporary("新しいタブを開きます");
		boolean isListMode = conf.isMainWindowNewTabListMode();
		// Defaults are the configured home folder, made absolute, and the configured new-tab mode.
		// The previous tab's folder and mode replace them only if a previous tab exists and the
		// matching hand-over option is on.
		FileInfo curDir = FileInfoFactory.create(new File(conf.getHomeDir()).getAbsoluteFile());
		if (currentLp != null) {
			if (conf.isMainWindowNewTabCurDirHandOver()) {
				curDir = currentLp.getCurrentDir();
			}
			if (conf.isMainWindowNewTabModeHandOver()) {
				isListMode = !currentLp.isThumbnailMode();
			}
		}

		// Negated because the panel stores thumbnail mode, not list mode; the mode is set before
		// the folder is loaded.
		newLp.setThumbnailMode(!isListMode);
		newLp.setCurrentDir(curDir, null);
	}

	/**
	 * 表示 - タブを閉じる
	 */
	public void handle_TAB_CLOSE() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// The selected tab item is what closes, not the one found through lp.
		CTabItem item = wnd.getTabFolder().getSelection();
		if (item == null) {
			return;
		}

		closeTab(item);
	}

	/**
	 * 表示 - 前のタブをアクティブ化
	 */
	public void handle_TAB_PREV() {
		// -1 and 1 step the tab selection relative to the current one.
		wndController.moveTabSelect(-1);
	}

	/**
	 * 表示 - 次のタブをアクティブ化
	 */
	public void handle_TAB_NEXT() {
		wndController.moveTabSelect(1);
	}

	/**
	 * マウスで選ばれたタブに表示を合わせる
	 */
	public void updateSelectedTab() {
		// A step of 0 keeps the tab the mouse chose and only passes it through the controller
		// again.
		wndController.moveTabSelect(0);
	}

	/////////////////////////////////////////////////////////////////
	// ヘルプ
	/////////////////////////////////////////////////////////////////

	/**
	 * ヘルプ - 検索テスト
	 */
	public void handle_HELP_SMSEARCH_TEST() {
		SMSearchTestDialog dlg = new SMSearchTestDialog(wnd.getShell());
		dlg.open();
	}

	/**
	 * ヘルプ - システムモニタ
	 */
	public void handle_HELP_SYSMON() {
		SystemMonitorDialog dlg = new SystemMonitorDialog(wnd.getShell());
		dlg.open();
	}

	/**
	 * ヘルプ - バージョン情報
	 */
	public void handle_HELP_ABOUT() {
		// バージョン情報
		AboutDialog dlg = new AboutDialog(wnd.getShell());
		dlg.open();
	}

	/////////////////////////////////////////////////////////////////
	// イベント
	/////////////////////////////////////////////////////////////////

	public void restoreTabState() {
		Log.start();

		// 待機カーソルをしながら復元
		WaitCursor.start(wnd.getShell(), new WaitCursor.Work<Object>() {
			@Override
			public Object run() {
				wnd.getShell().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (ParseArg.initDirs.size() > 0) {
							openInitDirs(ParseArg.initDirs);

						} else {
							restoreTabState_body();
						}
					}
				});

				return null;
			}

		});
	}

    private void openInitDirs(List<File> initDirs) {
        Log.start();

        // One tab per argument, in order. A folder is opened directly; a file opens its parent
        // folder with the file passed as the second argument.
        for (File f : initDirs) {
            ListPanel lp = createNewTab();

            final FileInfo fileInfo = FileInfoFactory.create(f);

            if (fileInfo.isDirectory()) {
            	lp.setCurrentDir(fileInfo, null);
            	continue;
            } else {
            	lp.setCurrentDir(fileInfo.getParent(), fileInfo);
            	continue;
            }
        }
    }

	private void restoreTabState_body() {
		Log.start();
		Config.TabState[] tabStates = Config.get().getMainWindowTabStates();

		// With no saved tabs, a single new tab is opened with the new-tab defaults.
		if (tabStates.length == 0) {
			handle_TAB_OPEN();
			return;
		}

		wndController.setRealtimeStatusMessageTemporary("前回のタブを復元しています。少々おまちください。");
		wndController.setStatusFileMessage("前回のタブを復元しています。少々おまちください。");

		for (int i = 0; i < tabStates.length; i++) {
			ListPanel lp = createNewTab();

			// Each saved path opens through its parent, with the path itself as the second
			// argument, matching saveTabState, which stores the focused item or the current
			// folder.
			final FileInfo fileInfo = FileInfoFactory.create(new File(tabStates[i].getFile()));

			lp.setThumbnailMode(tabStates[i].isThumbnailMode());
			lp.setCurrentDir(fileInfo.getParent(), fileInfo);
		}
		int focus = Config.get().getMainWindowTabStatesFocus();
		// Clamps the saved index to the tabs that exist. Example: saved 5 with 3 tabs gives min(5,
		// 2) = 2, and -1 gives 0. At least one tab was created above, so the current panel below
		// is not null.
		focus = Math.max(0, focus);
		focus = Math.min(focus, wnd.getTabFolder().getItemCount() - 1);
		wnd.getTabFolder().setSelection(focus);
		getCurrentListPanel().setFocus();
		getCurrentListPanel().updateApplicationWindowState(wndController);
	}

	public void saveTabState() {
		Log.start();
		// One state per tab in folder order: the focused item's path, or the current folder when
		// nothing is focused, plus the view mode. The selected index is saved apart and clamped on
		// restore.
		List<Config.TabState> tabStates = new ArrayList<Config.TabState>();
		for (CTabItem item : wnd.getTabFolder().getItems()) {
			// Only createNewTab adds tabs to the tab folder, and each one holds a ListPanel, so
			// this cast holds.
			ListPanel lp = (ListPanel) item.getControl();
			Config.TabState s = new Config.TabState();
			if (lp.getFocusItem() != null) {
    			s.setFile(lp.getFocusItem().getAbsolutePath());
			} else {
				s.setFile(lp.getCurrentDir().getAbsolutePath());
			}
			s.setThumbnailMode(lp.isThumbnailMode());
			tabStates.add(s);
		}
		Config.get().setMainWindowTabStates(tabStates.toArray(new Config.TabState[0]));
		Config.get().setMainWindowTabStatesFocus(wnd.getTabFolder().getSelectionIndex());
	}

	/**
	 * Reapplies settings, rebuilds the menu, clears caches and refreshes. The two list-mode
	 * toggles cancel out, leaving the current panel in its own mode after a reload.
	 */
	public void configChanged() {
		Main.setupByConfig();
		wnd.resetMenu();
		handle_VIEW_CLEAR_CACHE();
		// 再読み込み
		handle_VIEW_LIST_MODE();
		handle_VIEW_LIST_MODE();
	}

	/////////////////////////////////////////////////////////////////

	/**
	 * 新しいタブを作成します。
	 * @return 新しく作ったタブのリストパネル
	 */
	private ListPanel createNewTab() {
		CTabFolder tab = wnd.getTabFolder();

		// The new item is appended last and selected at once, before the panel's font and scroll
		// settings are applied.
		final CTabItem item = new CTabItem(tab, SWT.NONE);

		final ListPanel newLp = new ListPanel(tab, this, wndController);
		item.setControl(newLp);

		tab.setSelection(item);

		// 表示部品の初期設定
		newLp.setMouseScrollType(Config.get().getMainWindowMouseScrollType());
		newLp.setFont(Config.get().getFont());
		newLp.setFocus();

		return newLp;
	}

	public void closeTab(CTabItem item) {
		// The panel is disposed together with its tab item. The item goes first, so that the focus
		// moves to the next tab's panel before this panel is disposed.
		Control panel = item.getControl();
		item.dispose();
		panel.dispose();

		// With a tab left, it is refreshed and focused; with none, the title, status text and menu
		// state are cleared.
		if (getCurrentListPanel() != null) {
			wndController.refresh();
			getCurrentListPanel().updateApplicationWindowState(wndController);
			getCurrentListPanel().setFocus();
		} else {
			// どのリストパネルもアクティブじゃない
			// ウィンドウタイトルなどをクリア
			wndController.updateMenuStatus();
			wndController.setStatusFileMessage("");
			wndController.setTitle("");
		}
	}

	private void switchListThumbnailMode() {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}
		lp.setThumbnailMode(!lp.isThumbnailMode());
	}

	private void thumbnailSizeChange(int changeLevel) {
		ListPanel lp = getCurrentListPanel();
		if (lp == null) {
			return;
		}

		// サムネイルモード限定の機能
		if (!lp.isThumbnailMode()) {
			return;
		}

		// The assert only runs with assertions enabled; both callers pass -1 or +1.
		assert (changeLevel == -1 || changeLevel == 1);

		Config conf = Config.get();

		// 定義されたサムネイルサイズのリストを取得
		ArrayList<int[]> list = new ArrayList<int[]>();
		// One size per line, as two integers split by full-width space, tab or space. Lines
		// without exactly two parts, or that fail to parse, are skipped. Each entry is {area, x,
		// y}, so "160 120" gives {19200, 160, 120}.
		for (String s : StringUtils.split(conf.getMainWindowThumbnailSizes(), "\r\n")) {
			String[] parts = StringUtils.split(s.trim(), "　\t ");
			if (parts.length != 2) {
				continue;
			}
			try {
				int[] entry = new int[] { 0, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
				entry[0] = entry[1] * entry[2];
				list.add(entry);
			} catch (Exception excp) {
				continue;
			}
		}

		// サムネイルサイズの現在値を調査
		int currentArea = conf.getMainWindowThumbnailSizeX() * conf.getMainWindowThumbnailSizeY();

		// 新しいサムネイルサイズを調査
		int index = -1;
		// Expanding takes the first listed entry with a larger area; shrinking scans from the end
		// for the last with a smaller one, using the configured order unsorted. Example: 100x100,
		// 160x120 and 200x200 with the current size 160x120: expand gives 200x200 and shrink gives
		// 100x100. With no match the size stays.
		if (changeLevel > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i)[0] > currentArea) {
					index = i;
					break;
				}
			}
		} else {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i)[0] < currentArea) {
					index = i;
					break;
				}
			}
		}
		if (index < 0) {
			return;
		}

		// 新しいサムネイルサイズを設定
		conf.setMainWindowThumbnailSizeX(list.get(index)[1]);
		conf.setMainWindowThumbnailSizeY(list.get(index)[2]);

		// キャッシュクリア → リロード
		handle_VIEW_CLEAR_CACHE();
	}

	private void openViewWindow() {
	    // The viewWindowFullscreen flag decides between the full-screen and normal view window.
	    if (Config.get().viewWindowFullscreen) {
	        WindowSelector.instance().select(WindowSelector.Type.VIEW_FULL);
	    } else {
	        WindowSelector.instance().select(WindowSelector.Type.VIEW);
	    }
	}

	private boolean checkFirstApp() {
		// Shows the reason, including the config directory in use, and returns false.
		if (!ApplicationLock.instance().isFirstApp()) {
			String msg = "このウインドウよりも先に起動されたComicViewerJ2が存在するのでこの操作は実行できません。\n最初に起動されたウインドウ以外には、タイトルに " + "\"(*)\" がついています。\n\n別の設定を使用して起動された場合はこの制限はありません。\n現在の設定ディレクトリは、" + ParseArg.configDir + " です。";
			MsgBox.info("実行できません", msg);
			return false;
		}
		return true;
	}

	/**
	 * Null whenever no tab is open, which is why most handlers test it first.
	 */
	public ListPanel getCurrentListPanel() {
		return wndController.getCurrentListPanel();
	}

}
