/*
 * Shows a set of main-window settings from the shared Config held by ConfigDialog and writes the
 * user's edits back to it. createContents builds the widgets and stores each one in a field.
 * updateDialogFromData copies Config values into those widgets, and updateDataFromDialog copies
 * them back. Both sync methods read the fields through plain getters, so createContents must have
 * run first. Loading happens once per page unless forced, tracked by the initialized flag
 * inherited from CommonPreferencePage.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * メインウィンドウ 設定ページ
 */
public class MainWindow3PreferencePage extends CommonPreferencePage {

	/**
	 * Multiplier of the visible thumbnail count to prefetch; createContents limits it to 0–10.
	 */
	private Spinner spinner_mainWindowThumbnailPrefetchPage;
	private Spinner spinner_mainWindowThumbnailSearchDirDepth;

	/**
	 * Status message display time in milliseconds, limited to 0–10000 by createContents.
	 */
	private Spinner spinner_windowStatusClearTimeMillisec;
	private Spinner spinner_mainWindowMigemoTooltipHideDelay;

	/**
	 * The SWT and JFace buttons below form one radio pair, but only this button is saved to
	 * Config; the JFace choice is just its opposite.
	 */
	private Button radio_mainWindowMigemoTooltipUseSWT;
	private Button radio_mainWindowMigemoTooltipUseJface;
	private Button check_mainWindowListShowIcon;
	private Button check_mainWindowThumbnailShowIcon;
	/**
	 * Search key input timeout in milliseconds, limited to 100–10000.
	 */
	private Spinner spinner_mainWindowMigemoKeyTimeout;
	/**
	 * Radio pair for the rename behaviour; only the True button is read back when saving.
	 */
	private Button radio_mainWindowRenameSelectNewNameTrue;
	private Button radio_mainWindowRenameSelectNewNameFalse;
	private Button check_mainWindowUseOsIcon;

	/**
	 * Create the preference page.
	 */
	public MainWindow3PreferencePage() {
		super();
		setTitle("メイン画面3");
	}

	@Override
	public boolean validate() {
		// No value is checked here; the spinner bounds are the only limits on the numbers, so this
		// always passes and clears any earlier error message.
		boolean ret = true;
		Log.start();

		setErrorMessage(null);
		return ret;
	}

	@Override
	public void updateDialogFromData(boolean force) {
		Log.start(force);
		// Without force, a second call returns early, so edits made on the page since the first
		// load are not overwritten by Config values.
		if (!force) {
			if (super.initialized)
				return;
		}
		// Set before copying, so later non-forced calls skip the reload.
		super.initialized = true;

		// Configから画面にデータを再セット
		Config c = ConfigDialog.getConfig();
		getSpinner_mainWindowThumbnailPrefetchPage().setSelection(
				c.getMainWindowThumbnailPrefetchPage());
		getSpinner_mainWindowThumbnailSearchDirDepth().setSelection(
				c.getMainWindowThumbnailSearchDirDepth());
		getSpinner_windowStatusClearTimeMillisec().setSelection(
				c.getWindowStatusClearTimeMillisec());
		// A Spinner adjusts an out-of-range selection into its range, so a stored timeout of 50
		// would be shown, and later saved, as 100.
		getSpinner_mainWindowMigemoKeyTimeout().setSelection(
				c.getMainWindowMigemoKeyTimeout());
		getSpinner_mainWindowMigemoTooltipHideDelay().setSelection(
				c.getMainWindowMigemoTooltipHideDelay());
		// Setting a radio button from code does not clear its siblings, so both buttons of the
		// pair are set from the one flag. For example, true selects SWT and deselects JFace.
		getRadio_mainWindowMigemoTooltipUseSWT().setSelection(
				c.isMainWindowMigemoTooltipUseSWT() ? true : false);
		getRadio_mainWindowMigemoTooltipUseJface().setSelection(
				c.isMainWindowMigemoTooltipUseSWT() ? false : true);
		getCheck_mainWindowListShowIcon().setSelection(
				c.isMainWindowListShowIcon());
		getCheck_mainWindowThumbnailShowIcon().setSelection(
				c.isMainWindowThumbnailShowIcon());
		getCheck_mainWindowUseOsIcon().setSelection(c.isMainWindowUseOsIcon());
		// Same two-button pattern as the tooltip radios: false selects the "do not move" button
		// and clears this one.
		getRadio_mainWindowRenameSelectNewNameTrue().setSelection(
				c.isMainWindowRenameSelectNewName());
		getRadio_mainWindowRenameSelectNewNameFalse().setSelection(
				c.isMainWindowRenameSelectNewName() ? false : true);
	}

	@Override
	public void updateDataFromDialog() {
		Log.start();

		// 画面からConfigにデータをセット
		Config c = ConfigDialog.getConfig();
		// Each spinner value is already within its bounds, so these setters get numbers inside the
		// ranges set in createContents.
		c.setMainWindowThumbnailPrefetchPage(getSpinner_mainWindowThumbnailPrefetchPage()
				.getSelection());
		c.setMainWindowThumbnailSearchDirDepth(getSpinner_mainWindowThumbnailSearchDirDepth()
				.getSelection());
		c.setWindowStatusClearTimeMillisec(getSpinner_windowStatusClearTimeMillisec()
				.getSelection());
		c.setMainWindowMigemoKeyTimeout(getSpinner_mainWindowMigemoKeyTimeout()
				.getSelection());
		c.setMainWindowMigemoTooltipHideDelay(getSpinner_mainWindowMigemoTooltipHideDelay()
				.getSelection());
		// The JFace radio needs no setter, because being in the same group makes it the inverse of
		// this button when the user clicks.
		c.setMainWindowMigemoTooltipUseSWT(getRadio_mainWindowMigemoTooltipUseSWT()
				.getSelection());
		c.setMainWindowListShowIcon(getCheck_mainWindowListShowIcon()
				.getSelection());
		c.setMainWindowThumbnailShowIcon(getCheck_mainWindowThumbnailShowIcon()
				.getSelection());
		// The three icon check boxes are independent and each maps to its own flag.
		c.setMainWindowUseOsIcon(getCheck_mainWindowUseOsIcon().getSelection());
		c.setMainWindowRenameSelectNewName(getRadio_mainWindowRenameSelectNewNameTrue()
				.getSelection());
	}

	/**
	 * Create contents of the preference page.
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Two-column grid: each setting is a row with a caption label on the left and its control
		// or group on the right.
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(2, false));

		Label lblNewLabel_4 = new Label(container, SWT.NONE);
		lblNewLabel_4.setText("サムネイル読み込み");

		// Holds two three-column rows (label, spinner, unit label) for prefetch and search depth,
		// with a note row between them.
		Group composite_3 = new Group(container, SWT.NONE);
		composite_3.setLayout(new GridLayout(1, false));

		Composite composite_4 = new Composite(composite_3, SWT.NONE);
		composite_4.setLayout(new GridLayout(3, false));

		Label lblNewLabel_5 = new Label(composite_4, SWT.NONE);
		lblNewLabel_5.setText("画面に表示されているサムネイル数の(&F)");

		spinner_mainWindowThumbnailPrefetchPage = new Spinner(composite_4,
				SWT.BORDER);
		// The minimum stays at the Spinner default of 0, so the prefetch range is 0–10.
		spinner_mainWindowThumbnailPrefetchPage.setMaximum(10);

		Label lblNewLabel_6 = new Label(composite_4, SWT.NONE);
		lblNewLabel_6.setText("倍まで先読み");

		Label lblNewLabel_1 = new Label(composite_3, SWT.NONE);
		lblNewLabel_1
				.setText("(先読みはサムネイルのメモリキャッシュに収まる範囲にしてください)");

		Composite composite_5 = new Composite(composite_3, SWT.NONE);
		composite_5.setLayout(new GridLayout(3, false));

		Label lblNewLabel_7 = new Label(composite_5, SWT.NONE);
		lblNewLabel_7.setText("深さ(&D)");

		spinner_mainWindowThumbnailSearchDirDepth = new Spinner(
				composite_5, SWT.BORDER);
		// Search depth is limited to 0–10 subdirectory levels.
		spinner_mainWindowThumbnailSearchDirDepth.setMaximum(10);

		Label lblNewLabel_10 = new Label(composite_5, SWT.NONE);
		lblNewLabel_10.setText("のサブディレクトリまで画像を探す");

		Label lblNewLabel_2 = new Label(container, SWT.NONE);
		lblNewLabel_2.setText("ステータスメッセージ表示時間(&S)");

		Composite composite_2 = new Composite(container, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout(2, false);
		composite_2.setLayout(gl_composite_2);

		spinner_windowStatusClearTimeMillisec = new Spinner(composite_2,
				SWT.BORDER);
		// Each millisecond spinner sits in its own two-column composite with a unit label beside
		// it.
		spinner_windowStatusClearTimeMillisec.setMaximum(10000);

		Label lblNewLabel_3 = new Label(composite_2, SWT.NONE);
		lblNewLabel_3.setText("ミリ秒");

		Label label = new Label(container, SWT.NONE);
		label.setText("検索キー入力タイムアウト(&S)");

		Composite composite_6 = new Composite(container, SWT.NONE);
		composite_6.setLayout(new GridLayout(2, false));

		spinner_mainWindowMigemoKeyTimeout = new Spinner(composite_6, SWT.BORDER);
		spinner_mainWindowMigemoKeyTimeout.setMaximum(10000);
		// Raising the minimum to 100 is the one lower bound on this page other than zero.
		spinner_mainWindowMigemoKeyTimeout.setMinimum(100);

		Label label_1 = new Label(composite_6, SWT.NONE);
		label_1.setText("ミリ秒");

		Label lblNewLabel_9 = new Label(container, SWT.NONE);
		lblNewLabel_9.setText("ファイル名検索ツールチップの表示時間(&T)");

		Composite composite_7 = new Composite(container, SWT.NONE);
		composite_7.setLayout(new GridLayout(2, false));

		spinner_mainWindowMigemoTooltipHideDelay = new Spinner(
				composite_7, SWT.BORDER);
		spinner_mainWindowMigemoTooltipHideDelay.setMaximum(10000);

		Label label_2 = new Label(composite_7, SWT.NONE);
		label_2.setText("ミリ秒");

		Label lblNewLabel_8 = new Label(container, SWT.NONE);
		lblNewLabel_8.setText("ファイル名検索ツールチップの表示方法");

		// Radio buttons that share a parent are mutually exclusive when clicked, which the save
		// logic depends on.
		Group group = new Group(container, SWT.NONE);
		group.setLayout(new GridLayout(1, false));

		radio_mainWindowMigemoTooltipUseSWT = new Button(group, SWT.RADIO);
		radio_mainWindowMigemoTooltipUseSWT.setText("SWTの部品で表示する");

		radio_mainWindowMigemoTooltipUseJface = new Button(group, SWT.RADIO);
		radio_mainWindowMigemoTooltipUseJface.setText("JFaceの部品で表示する");

		Label lblNewLabel_11 = new Label(group, SWT.NONE);
		lblNewLabel_11.setText("(Jfaceの部品でIMEをONにした状態で検索すると\n Linuxの場合にアプリケーションが固まるようです)");

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("ファイル名にアイコンをつける(&I)");

		// Check boxes in this group are not exclusive; any combination can be on.
		Group composite_1 = new Group(container, SWT.NONE);
		composite_1.setLayout(new GridLayout(1, false));

		check_mainWindowListShowIcon = new Button(composite_1, SWT.CHECK);
		check_mainWindowListShowIcon.setText("リストモード");

		check_mainWindowThumbnailShowIcon = new Button(composite_1, SWT.CHECK);
		check_mainWindowThumbnailShowIcon.setText("サムネイルモード");

		check_mainWindowUseOsIcon = new Button(composite_1, SWT.CHECK);
		check_mainWindowUseOsIcon
				.setText("アプリケーション組み込みのアイコンでなく、OSのアイコンを使用する");

		Label lblNewLabel_12 = new Label(container, SWT.NONE);
		lblNewLabel_12.setText("ファイルリネーム後(&R)");

		// A separate group keeps this radio pair apart from the tooltip pair, so selecting here
		// does not clear those buttons.
		Group group_1 = new Group(container, SWT.NONE);
		group_1.setLayout(new GridLayout(1, false));

		radio_mainWindowRenameSelectNewNameTrue = new Button(group_1, SWT.RADIO);
		radio_mainWindowRenameSelectNewNameTrue.setText("新しいファイルを選択する");

		radio_mainWindowRenameSelectNewNameFalse = new Button(group_1, SWT.RADIO);
		radio_mainWindowRenameSelectNewNameFalse.setText("選択行を移動しない");

		// The returned container is the page body that the preference dialog shows.
		return container;
	}

	/**
	 * These getters return the raw fields, which are null until createContents has built the
	 * widgets.
	 */
	private Spinner getSpinner_mainWindowThumbnailPrefetchPage() {
		return spinner_mainWindowThumbnailPrefetchPage;
	}

	private Spinner getSpinner_mainWindowThumbnailSearchDirDepth() {
		return spinner_mainWindowThumbnailSearchDirDepth;
	}

	private Spinner getSpinner_windowStatusClearTimeMillisec() {
		return spinner_windowStatusClearTimeMillisec;
	}

	private Spinner getSpinner_mainWindowMigemoTooltipHideDelay() {
		return spinner_mainWindowMigemoTooltipHideDelay;
	}

	private Button getRadio_mainWindowMigemoTooltipUseSWT() {
		return radio_mainWindowMigemoTooltipUseSWT;
	}

	private Button getRadio_mainWindowMigemoTooltipUseJface() {
		return radio_mainWindowMigemoTooltipUseJface;
	}

	private Button getCheck_mainWindowListShowIcon() {
		return check_mainWindowListShowIcon;
	}

	private Button getCheck_mainWindowThumbnailShowIcon() {
		return check_mainWindowThumbnailShowIcon;
	}

	private Spinner getSpinner_mainWindowMigemoKeyTimeout() {
		return spinner_mainWindowMigemoKeyTimeout;
	}

	private Button getRadio_mainWindowRenameSelectNewNameTrue() {
		return radio_mainWindowRenameSelectNewNameTrue;
	}

	private Button getRadio_mainWindowRenameSelectNewNameFalse() {
		return radio_mainWindowRenameSelectNewNameFalse;
	}

	/**
	 * Unlike the other getters this one is public, so other classes can reach the OS icon check
	 * box.
	 */
	public Button getCheck_mainWindowUseOsIcon() {
		return check_mainWindowUseOsIcon;
	}
}
