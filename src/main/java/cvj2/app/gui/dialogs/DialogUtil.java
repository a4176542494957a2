/*
 * Saves and restores window bounds in the shared Config, keyed by the class's simple name, so all
 * instances of one class share a single entry. Restoring clamps the stored rectangle so part of
 * the window stays on screen. For dialogs, it also keeps the size no smaller than the current one.
 * Saving replaces the entry with a new state each time.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.Config;
import cvj2.img.AWT2SWT;
import cvj2.img.SWT2AWT;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * ダイアログ用ユーティリティーメソッド集
 */
public class DialogUtil {
	private DialogUtil() {}
	
	/**
	 * ダイアログのクラスをキーにして、コンフィグから
	 * サイズや位置情報を読み取り、設定する
	 */
	public static void setDialogBoundsFromConfig(Dialog dlg) {
		restoreConfig(dlg.getClass(), dlg.getShell());
	}
	
	/**
	 * ダイアログのクラスをキーにして、コンフィグにサイズや位置情報を保存する
	 */
	public static void setConfigFromDialogBounds(Dialog dlg) {
		saveConfig(dlg.getClass(), dlg.getShell());
	}

	/**
	 * ウィンドウのクラスをキーにして、コンフィグから
	 * サイズや位置情報を読み取り、設定する
	 */
	public static void setWindowBoundsFromConfig(ApplicationWindow wnd) {
		restoreConfig(wnd.getClass(), wnd.getShell());
	}
	
	/**
	 * ウィンドウのクラスをキーにして、コンフィグにサイズや位置情報を保存する
	 */
	public static void setConfigFromWindowBounds(ApplicationWindow wnd) {
		saveConfig(wnd.getClass(), wnd.getShell());
	}
	
	private static void restoreConfig(Class<?> clazz, Shell shell) {
		String name = clazz.getSimpleName();
		Config.WndState state = Config.get().getWindowStates().get(name);

		// If there is no entry, the shell keeps its current bounds.
		if (state == null) return;
		
		boolean isDialog = Dialog.class.isAssignableFrom(clazz);

		Rectangle rect = AWT2SWT.toRectangle(state.getBounds());
		
		// ダイアログ
		if (isDialog) {
			// ダイアログは元のサイズより小さくしない
			Rectangle orgBounds = shell.getBounds();
			// With a stored size of 500x300 and a current size of 700x400, the dialog opens at
			// 700x400; a larger stored size is kept as is.
			if (rect.width < orgBounds.width) {
				rect.width = orgBounds.width;
			}
			if (rect.height < orgBounds.height) {
				rect.height = orgBounds.height;
			}
		}
			
		// 画面の外にある場合はこちらで調整する
		
		rect.x = Math.max(0, rect.x);
		rect.y = Math.max(0, rect.y);
		
		Rectangle display = shell.getDisplay().getBounds();
		
		// On a 1920x1080 display, x is capped at 1820 and y at 980, so at least 100 pixels of the
		// window stay on screen.
		display.width  = Math.max(0, display.width - 100); // 最低 100px だけは見えるように調整
		display.height = Math.max(0, display.height - 100);
		
		if (rect.x > display.width) {
			rect.x = display.width;
		}
		if (rect.y > display.height) {
			rect.y = display.height;
		}
		
		// サイズがコンフィグに保存されているのと同じものになるように設定
		shell.setBounds(rect);
		
		// Only non-dialog windows restore the maximized state; dialogs ignore it.
		if (isDialog) {
			// ダイアログの最大化はだめ
		} else {
			// 最大化
			if (state.isMaximized()) {
				shell.setMaximized(true);
			}
		}
	}
	
	private static void saveConfig(Class<?> clazz, Shell shell) {
		String name = clazz.getSimpleName();
		Config.WndState state = new Config.WndState();
		
		state.setBounds(SWT2AWT.toRectangle(shell.getBounds()));
		state.setMaximized(shell.getMaximized());
		Config.get().getWindowStates().put(name, state);
	}
}
