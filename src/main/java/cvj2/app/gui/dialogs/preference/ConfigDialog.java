/*
 * Runs the settings dialog as one static session: show clones the live Config into conf, registers
 * the pages and opens the dialog, and the static fields hold that session's config copy, pages,
 * command handler and dialog. Pages read and write conf through getConfig and reach the dialog
 * through dlg for apply and defaults. updateDataFromDialog validates the created pages, writes
 * them into conf, then installs conf as the live config and notifies the command handler.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.app.gui.window.main.MainWindowCommandHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;

/**
 * 設定ダイアログ
 */
public class ConfigDialog extends PreferenceDialog {

	/** 設定値 */
	private static Config conf;

	/** 設定ページ一覧 */
	private static List<CommonPreferencePage> pages = new ArrayList<>();

	/** コマンド処理クラス */
	private static MainWindowCommandHandler cmdHandler;

	/** 自分自身 */
	static ConfigDialog dlg;

	/**
	 * 設定ダイアログを表示します。
	 *
	 * @param shell {@link Shell}
	 * @param cmdHandler {@link MainWindowCommandHandler コマンド処理クラス}
	 */
	public static void show(Shell shell, MainWindowCommandHandler cmdHandler) {
		// Edits go to a clone, so leaving without applying keeps the live configuration unchanged.
		ConfigDialog.cmdHandler = cmdHandler;
		conf = Config.get().clone();

		// Cleared first so node names restart at node1.
		pages.clear();
		var pm = new PreferenceManager();
		// add要素番号を付けて各PreferencePageのnodeNameとする
		add(pm, new BasicPreferencePage());			// 基本
		add(pm, new SystemPreferencePage());		// システム
		add(pm, new MainWindowPreferencePage());	// メインウインドウ
		add(pm, new MainWindow2PreferencePage());
		add(pm, new MainWindow3PreferencePage());
		add(pm, new ViewWindowPreferencePage());	// ビューウインドウ
		add(pm, new ImageLoadPreferencePage());		// 画像読込
		add(pm, new ImageLoad2PreferencePage());
		add(pm, new KeyMapPreferencePage(true));
		add(pm, new KeyMapPreferencePage(false));
		add(pm, new LaunchProgramsPreferencePage());
		add(pm, new TuningPreferencePage());		// 調整
		add(pm, new DebugPreferencePage());		// デバッグ
		dlg= new ConfigDialog(shell, pm);
		dlg.open();
		pages.clear();
		dlg = null;
	}

	/**
	 * 設定ページを追加します。
	 *
	 * @param pm {@link PreferenceManager}
	 * @param page {@link CommonPreferencePage 設定ページ}
	 */
	private static void add(PreferenceManager pm, CommonPreferencePage page) {
		// Names follow the order of registration: the first page is node1 and the thirteenth is
		// node13.
		var nodeName = "node" + (pages.size() + 1);
		var node = new PreferenceNode(nodeName);
		page.setNode(node);
		node.setPage(page);
		pages.add(page);
		pm.addToRoot(node);
	}

	/**
	 * 設定値を取得します。
	 * @return {@link Config}
	 */
	public static Config getConfig() {
		return conf;
	}

	/**
	 * ダイアログの情報を設定値へセットします。
	 *
	 * @return 入力チェックに失敗した場合はfalseが戻ります。
	 */
	public boolean updateDataFromDialog() {
		// First pass: every created page is validated before any is written, so a failure leaves
		// conf untouched and switches to the failing page. Pages whose control is null were never
		// created and have no widgets to read.
		for (var page : pages) {
			if (page.getControl() == null)
				continue;
			if (page.validate())
				continue;
			showPage(page.getNode());
			return false;
		}

		for (var page : pages) {
			if (page.getControl() == null)
				continue;
			page.updateDataFromDialog();
		}

		// The copy is installed and the main window told of the change only after every page has
		// written its values.
		Config.set(conf);
		cmdHandler.configChanged();
		return true;
	}

	/**
	 * 設定値をダイアログへ反映させます。
	 *
	 * @param initByDefault デフォルト設定で初期化し、強制的に再更新する場合、true
	 */
	public void updateDialogFromData(boolean initByDefault) {
		// Defaults replace the working copy and force every created page to reload, even pages
		// already loaded.
		if (initByDefault)
			conf = Config.createDefault();
		for (var page : pages) {
			if (page.getControl() == null)
				continue;
			page.updateDialogFromData(initByDefault);
		}
	}

	/**
	 * Create the dialog.
	 * @param shell
	 * @param manager
	 * @wbp.parser.constructor
	 */
	private ConfigDialog(Shell shell, PreferenceManager manager) {
		super(shell, manager);
	}

	@Override
	protected void update() {
		super.update();
		getShell().setText("設定");
		// Each call fills pages that have not been loaded yet; pages already loaded ignore this
		// non-forced call and keep their unsaved edits.
		updateDialogFromData(false);
	}

	@Override
	protected void okPressed() {
		// On a validation failure the failing page is already shown.
		if (!updateDataFromDialog())
			return; // 入力チェックエラー時はダイアログを閉じない

		super.okPressed();
	}
}
