/*
 * Routes key input in the image viewer to one handler method per command, for either the tabbed
 * windowed viewer or the fullscreen viewer. Exactly one of wnd and wndFull is set, chosen by the
 * constructor, and getCurrentViewPanel picks the panel from whichever is present. Navigation and
 * file operations go through the shared WindowController, while rotation, zoom and page-mode edits
 * read the current tab's ViewPanelState, change it and write it back. Most handlers that can
 * change which file is shown end by calling updateViewPanelFile, so the panel reloads the image
 * for the list selection.
 */
package cvj2.app.gui.window.view;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.command.CommandHandler;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.widgets.ListPanelDndUtil;
import cvj2.app.gui.widgets.ViewPanel;
import cvj2.app.gui.widgets.ViewPanelState;
import cvj2.app.gui.window.WindowController;
import cvj2.app.gui.window.WindowSelector;
import cvj2.app.gui.window.main.MainWindow;
import cvj2.app.gui.window.main.MainWindowFileOperation;
import cvj2.file.fs.FileInfo;
import cvj2.gui.swt.ui.input.InputCombination;
import cvj2.util.Log;

import java.util.Date;

import org.eclipse.swt.custom.CTabItem;

public class ViewWindowCommandHandler extends CommandHandler {
	ViewWindow wnd; // null in fullscreen mode
	/**
	 * Set only by the fullscreen constructor, so it is null in windowed mode.
	 */
	ViewWindowFullscreen wndFull;
	WindowController wndController;
	
	public ViewWindowCommandHandler(ViewWindow wnd, MainWindow mainWnd) {
		this.wnd = wnd;
		this.wndController = new WindowController(mainWnd, wnd);
		this.wndController.initViewPanelStateFileInfo();
	}
	public ViewWindowCommandHandler(ViewWindowFullscreen wnd, MainWindow mainWnd) {
		this.wndFull = wnd;
		this.wndController = new WindowController(mainWnd, wnd);
		this.wndController.initViewPanelStateFileInfo();
	}

	/**
	 * The panel gets focus before the lookup, so even an input with no mapped command leaves the
	 * viewer ready for keyboard use; mapped commands go to the inherited execCmd.
	 */
	public void handle(InputCombination input) {
		// アイテムが選択されていない場合でもフォーカスを確保し、キーボードアクセスを可能にします。
		ViewPanel vp = getCurrentViewPanel();
		if (vp != null) {
			vp.setFocus();
		}
		Command cmd = Config.get().getCmdMapView().findCommand(input);
		if (cmd == null) {
			return;
		}
		execCmd(cmd);
	}

	public void handle_VIEW_CLOSE() {
		Log.start();
		WindowSelector.instance().select(WindowSelector.Type.MAIN);
	}
	public void handle_EDIT_DELETE() {
		// After a delete the list selection can point at another file, so the shown image is
		// refreshed.
		MainWindowFileOperation.delete(wndController.getCurrentListPanel());
		updateViewPanelFile();
	}
	public void handle_EDIT_RENAME() {
		MainWindowFileOperation.rename(wndController.getCurrentListPanel());
	}
	/**
	 * 編集 - コピー(表示中のリストの選択をシステムクリップボードに送る)
	 */
	public void handle_EDIT_COPY() {
		ListPanel lp = wndController.getCurrentListPanel();
		// ルートフォルダだったらコピーできない
		if (lp == null || lp.getCurrentDir() == FileInfo.ROOT) {
			return;
		}
		// A true result means the selected entries of the sorted list were placed on the
		// clipboard, and only then is the temporary status message shown.
		if (ListPanelDndUtil.handleCutCopy(lp.getModel().getSortedList(), lp.getSelection()
				.getSelectedIndices(), true)) {
			wndController.setStatusMessageTemporary("ファイルをクリップボードに送りました");
		}
	}
	public void handle_VIEW_REFRESH() {
		wndController.refresh();
		updateViewPanelFile();
	}
	public void handle_VIEW_PREV_DIR() {
		wndController.moveSiblingDir(-1);
		updateViewPanelFile();
	}
	public void handle_VIEW_NEXT_DIR() {
		wndController.moveSiblingDir(1);
		updateViewPanelFile();
	}
	/**
	 * Moving to the parent directory also returns to the main window, so no image refresh is done
	 * here.
	 */
	public void handle_VIEW_PARENT_DIR() {
		wndController.moveToParent();
		WindowSelector.instance().select(WindowSelector.Type.MAIN);
	}
	public void handle_TAB_PREV() { 
		wndController.moveTabSelect(-1);
		updateViewPanelFile();
	}
	public void handle_TAB_NEXT() { 
		wndController.moveTabSelect(1);
		updateViewPanelFile();
	}
	/**
	 * The new mode is stored in Config before the other window type is selected; windowed switches
	 * to fullscreen and fullscreen switches back.
	 */
	public void handle_VIEW_SWITCH_FULLSCREEN() {
		if (wnd != null) {
			Config.get().viewWindowFullscreen = true;
			WindowSelector.instance().select(WindowSelector.Type.VIEW_FULL);
		} else {
			Config.get().viewWindowFullscreen = false;
			WindowSelector.instance().select(WindowSelector.Type.VIEW);
		}
	}
	public void handle_VIEW_SHOW_IMAGE_INFO() {
		Config conf = Config.get();
		// The toggle is global in Config rather than per tab, and the panel is refreshed so the
		// change shows at once.
		conf.viewWindowShowImageInfo = !conf.viewWindowShowImageInfo;
		updateViewPanelFile();
	}
	public void handle_VIEW_ROTATE() {
		ViewPanelState state = getCurrentViewPanelState();
		state.rotate.rotate(+1);
		setCurrentViewPanelState(state);
	}
	public void handle_VIEW_ROTATE_REVERSE() {
		ViewPanelState state = getCurrentViewPanelState();
		state.rotate.rotate(-1);
		setCurrentViewPanelState(state);
	}
	public void handle_VIEW_TOGGLE_2PAGE_MODE() {
		ViewPanelState state = getCurrentViewPanelState();
		state.page2 = !state.page2;
		setCurrentViewPanelState(state);
		// Two-page mode changes which files are shown together, so the image is reloaded after
		// storing the state.
		updateViewPanelFile();
	}
	public void handle_VIEW_TOGGLE_2PAGE_RL() {
		ViewPanelState state = getCurrentViewPanelState();
		state.page2Reverse = !state.page2Reverse;
		setCurrentViewPanelState(state);
		updateViewPanelFile();
	}
	public void handle_VIEW_ZOOM_IN() { 
		getCurrentViewPanel().setZoom(+1);
	}
	public void handle_VIEW_ZOOM_OUT() {
		getCurrentViewPanel().setZoom(-1);
	}
	/**
	 * Original size and fit-to-window both clear zoom and pan offset, and differ only in the
	 * originalSize flag.
	 */
	public void handle_VIEW_ZOOM_ORIGINAL_SIZE() {
		ViewPanelState state = getCurrentViewPanelState();
		state.zoom.reset();
		state.originalSize = true;
		state.location.reset(); // original size mode is no location slide.
		setCurrentViewPanelState(state);
	}
	public void handle_VIEW_ZOOM_FIT_TO_WINDOW() {
		ViewPanelState state = getCurrentViewPanelState();
		state.zoom.reset();
		state.originalSize = false;
		state.location.reset(); // fit to window mode is no location slide.
		setCurrentViewPanelState(state);
	}
	/**
	 * With zoom level 0 and originalSize false the image is already fitted, so a second press
	 * returns to the main window; otherwise, for example at zoom level 2, it fits to window first.
	 */
	public void handle_VIEW_ZOOM_FIT_TO_WINDOW_OR_RETURN_MAIN() {
		ViewPanelState state = getCurrentViewPanelState();
		if (state.zoom.getLevel() == 0 && state.originalSize == false) {
			WindowSelector.instance().select(WindowSelector.Type.MAIN);
		} else {
			this.handle_VIEW_ZOOM_FIT_TO_WINDOW();
		}
	}
	/**
	 * The arguments are x then y; moving up passes +1 on y and moving right passes -1 on x.
	 */
	public void handle_VIEW_ZOOM_MOVE_UP() { 
		getCurrentViewPanel().moveImageLocation(0,  +1);
	}
	public void handle_VIEW_ZOOM_MOVE_DOWN() { 
		getCurrentViewPanel().moveImageLocation(0, -1);
	}
	public void handle_VIEW_ZOOM_MOVE_RIGHT() {
		getCurrentViewPanel().moveImageLocation(-1, 0);
	}
	public void handle_VIEW_ZOOM_MOVE_LEFT() {
		getCurrentViewPanel().moveImageLocation(+1, 0);
	}
	public void handle_VIEW_ZOOM_MOVE_CENTER() {
		ViewPanelState state = getCurrentViewPanelState();
		state.location.reset();
		setCurrentViewPanelState(state);
	}
	/**
	 * moveCursor takes column, row, page and head/tail steps; each handler sets exactly one of
	 * them.
	 */
	public void handle_VIEW_IMAGE_PREV_COLUMN() {
		moveCursor(-1, 0, 0, 0);
	}
	public void handle_VIEW_IMAGE_NEXT_COLUMN() {
		moveCursor(1, 0, 0, 0);
	}
	public void handle_VIEW_IMAGE_PREV_ROW() {
		moveCursor(0, -1, 0, 0);
	}
	public void handle_VIEW_IMAGE_NEXT_ROW() {
		moveCursor(0, 1, 0, 0);
	}
	public void handle_VIEW_IMAGE_PREV_PAGE() { 
		moveCursor(0, 0, -1, 0);
	}
	public void handle_VIEW_IMAGE_NEXT_PAGE() {
		moveCursor(0, 0, 1, 0);
	}
	/**
	 * A head/tail direction of -1 jumps to the first image and +1 to the last.
	 */
	public void handle_VIEW_IMAGE_TOP() {
		moveCursor(0, 0, 0, -1);
	}
	public void handle_VIEW_IMAGE_TAIL() {
		moveCursor(0, 0, 0, 1);
	}
	
	/** 
	 * ViewWindow のタブを初期化し、選択されているタブ（もしあれば）にフォーカスする。
	 * */
	public void createInitialTab() {
		wndController.initializeViewWindowTab(this);
		CTabItem item = wnd.getTabFolder().getSelection();
		if (item == null) { return; }	
		item.getControl().setFocus();
	}
	
	/** 最後にカーソルを移動した時刻。連続移動の間隔を制限するために使う */
	private long lastMoveCursor = 0;
	/**
	 * Column and row moves are dropped if they come sooner than the configured delay after the
	 * previous move; in two-page mode both the step and the delay are doubled. For example, with a
	 * 100 ms column delay in two-page mode, a second column move 150 ms later is ignored (150 <
	 * 200), while one after 250 ms moves 2 images. Page and head/tail moves are never throttled
	 * but still reset the timer, and headTailDirection is not scaled.
	 */
	private void moveCursor(int moveCol, int moveRow, int movePage, int headTailDirection) {
		Config conf = Config.get();
		ViewPanelState state = getCurrentViewPanelState();
		int x = (state.page2) ? 2 : 1;
		long now = new Date().getTime();
		if (moveCol != 0 && now - lastMoveCursor < conf.getViewWindowMoveCursorColumnDelay() * x) {
			return; // too high frequency
		}
		if (moveRow != 0 && now - lastMoveCursor < conf.getViewWindowMoveCursorRowDelay() * x) {
			return; // too high frequency
		}
		lastMoveCursor = now;
		wndController.moveCursor(moveCol * x, moveRow * x, movePage * x, headTailDirection);
		updateViewPanelFile();
	}
	/**
	 * Asks the current panel to reload the image matching the current list panel's selection.
	 */
	public void updateViewPanelFile() {
		ListPanel lp = wndController.getCurrentListPanel();
		assert lp != null; // 必ずある
		
		getCurrentViewPanel().updateListPanelSelectionImage();
	}
	
	/**
	 * In windowed mode the panel is the control of the selected tab, and the result is null when
	 * no tab is selected.
	 */
	private ViewPanel getCurrentViewPanel() {
		if (wnd != null) {
			CTabItem item = wnd.getTabFolder().getSelection();
			if (item == null) { return null; }	
			return (ViewPanel)item.getControl();
		} else {
			return wndFull.getViewPanel(); // null でない
		}
	}
	/**
	 * These state helpers act on whatever tab state the panel from getCurrentViewPanel holds.
	 */
	private ViewPanelState getCurrentViewPanelState() {
		return getCurrentViewPanel().getCurrentTabState();
	}
	private void setCurrentViewPanelState(ViewPanelState state) {
		getCurrentViewPanel().setCurrentTabState(state);
	}
}
