package cvj2.app.gui.window;

import cvj2.app.gui.data.FileListSortElement;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Shell;

/**
 * アプリケーションウインドウの共通インターフェース。
 */
public interface CommonApplicationWindow {
	/** シェルを取得する */
	Shell getShell();
	/** ステータスバーの表示 */
	void setStatus(String text, boolean busy);
	/** ステータスバーのファイル情報領域表示 */
	void setStatusFileMessage(String message);
	/** メニュー状態更新 */
	void updateMenuState(boolean isThumbnailMode, FileListSortElement sortElement);
	/** 内部のCTabFolderを取得。 */
	CTabFolder getTabFolder();
}
