/*
 * A singleton that switches between the main window, a windowed view and a fullscreen view,
 * tracking which type is current. select stops background image loading and saves the main shell's
 * bounds and maximized state when leaving main. It opens the target before closing the current
 * window, and restores the saved values when returning to main. The main window is created once by
 * initialOpen and afterwards only hidden and shown, while view windows are created on each open
 * and dropped on close.
 */
package cvj2.app.gui.window;

import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.gui.window.main.MainWindow;
import cvj2.app.gui.window.view.ViewWindow;
import cvj2.app.gui.window.view.ViewWindowFullscreen;
import cvj2.gui.swt.util.SWTUtil;
import cvj2.util.Log;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * MainWindowとViewWindowの選択システムを提供する。
 * 
 * MainWindowのサイズと最大化状態はこのWindowSelectorが保持し、
 * Mainに戻る際に復元する。
 */
public class WindowSelector {
	
	public static enum Type {
		MAIN,
		VIEW,
		VIEW_FULL,
	}
	
	private static WindowSelector instance = new WindowSelector();
	public static WindowSelector instance() {
		return instance;
	}
	private WindowSelector() {
	}
	
	private MainWindow main;
	private ViewWindow view;
	private ViewWindowFullscreen viewFull;
	private Type current;
	
	// MainWindowのサイズ/状態保持
	private Rectangle mainBounds;
	private boolean mainMaximized;
	
	public void initialOpen() {
		Log.start();
		
		current = Type.MAIN;
		main = new MainWindow();
		// With block-on-open, open() runs the event loop and returns only after the main window
		// closes.
		main.setBlockOnOpen(true);
		main.open();
	}
	
	public MainWindow getMainWindow() {
		return main;		
	}
	
	public Rectangle getMainWindowBounds() {
		// mainBounds is set only after select has left MAIN at least once.
		return SWTUtil.clone(mainBounds);		
	}
	
	public boolean isMainWindowMaximized() {
		return mainMaximized;
	}
	
	/**
	 * 現在開かれているウィンドウのシェルを返す。
	 * Main、View、ViewFullの順で破棄されていないウィンドウを選択して返す。
	 * ViewWindowFullscreenの場合は自身がShellなのでそのまま返す。
	 * 該当が無い場合はnullを返す。
	 */
	public Shell getCurrentShell() {
		// Main is preferred whenever its shell is still alive, even while hidden.
		if (main != null && main.getShell() != null && !main.getShell().isDisposed()) {
			return main.getShell();
		}
		if (view != null && view.getShell() != null && !view.getShell().isDisposed()) {
			return view.getShell();
		}
		if (viewFull != null && !viewFull.isDisposed()) {
			return viewFull;
		}
		return null;
	}
	
	/**
	 * 指定のウィンドウに切り替える。
	 * Mainは表示・非表示切り替え。
	 * Mainを閉じる時は位置・サイズを保持し、Mainに戻る時に復元する。
	 * 新しいウィンドウを開いてから現在のウィンドウを閉じる。
	 */
	public void select(Type type) {
		Log.start(type);
		// initialOpen must have run first, since it sets current.
		assert(current != null);
		
		// ロード中があれば停止する
		BackgroundImageLoader.instance().cancelAllTasks();
		
		// Mainを閉じる時の位置取得
		if (current == Type.MAIN) {
			mainBounds = main.getShell().getBounds();
			mainMaximized = main.getShell().getMaximized();
		}
		
		// Open ⇒ Close
		open(type);
		// close switches on the field current rather than its argument, so current must still hold
		// the old type here. It is updated only at the end.
		close(current);
		
		// MainWindowの時で、展開前の位置へ戻す
		if (type == Type.MAIN) {
			// The bounds are applied before the maximized flag.
			main.getShell().setBounds(mainBounds);
			main.getShell().setMaximized(mainMaximized);
		}
		
		// 状態変更
		current = type;
	}

	private void open(Type type) {
		Log.start(type);
		switch (type) {
		case MAIN:
			assert(main != null);
			main.getShell().setVisible(true);
			main.getShell().setActive();
			break;
		case VIEW:
			// Only one windowed view exists at a time, because close clears this field.
			assert(view == null);
			view = new ViewWindow(main);
			view.open();
			break;
		case VIEW_FULL:
			assert(viewFull == null);
			viewFull = new ViewWindowFullscreen(main);
			viewFull.showViewWindowFullscreen();
			break;
		}
	}
	private void close(Type type) {
		Log.start(type);
		switch (current) {
		case MAIN:
			assert(main != null);
			main.getShell().setVisible(false);
			break;
		case VIEW:
			assert(view != null);
			view.close();
			view = null;
			break;
		case VIEW_FULL:
			assert(viewFull != null);
			// The window is disposed only if it is not already closed. The field is cleared either
			// way, so the next VIEW_FULL creates a fresh window.
			if (!viewFull.isViewWindowFullscreenClosed()) {
				viewFull.closeViewWindowFullscreen();
				viewFull.dispose();
			}
			viewFull = null;
			break;
		}
	}
	
}
