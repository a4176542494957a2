/*
 * Builds the main-window preference page, then moves settings between a shared Config object and
 * the page's SWT widgets. createContents must run first to create the widgets.
 * updateDialogFromData then fills them from ConfigDialog.getConfig(), and updateDataFromDialog
 * writes the widget states back to that same object. The tab font is an exception: it is kept in
 * the fontDatas string array rather than in a widget, so a font picked in the dialog is only
 * stored when the data is written back. validate checks that the hide pattern compiles and sets or
 * clears the page's error message.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.gui.swt.util.FontResourceManager;
import cvj2.util.Log;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * メイン画面の設定プロパティページ。
 */
public class MainWindowPreferencePage extends CommonPreferencePage {
	private Text text_fontTab;
	private Spinner spinner_mainWindowTabMax;
	private Spinner spinner_windowTabHeightPlus;
	private Button check_mainWindowNewTabModeHandOver;
	private Button radio_mainWindowNewTabListMode;
	private Button radio_mainWindowNewTabThumbnailMode;
	private Button check_mainWindowSortFileExtIgnoreCase;
	private Spinner spinner_mainWindowFocusPositionHistoryNum;
	private Button check_mainWindowEnterChildAndShowViewWindowWhenListMode;
	private Button check_mainWindowEnterChildAndShowViewWindowWhenThumbnailMode;
	private Button check_mainWindowEnterChildAndShowViewWindowReferLastFocus;

	/**
	 * デフォルトコンストラクタ。
	 */
	public MainWindowPreferencePage() {
		super();
		setTitle("メイン画面");
	}

	/**
	 * Holds the tab font as strings in FontResourceManager's format. updateDialogFromData loads
	 * it, the font dialog replaces it, and updateDataFromDialog stores it; the read-only text
	 * field only displays it.
	 */
	private String[] fontDatas;

	/**
	 * Opens a font dialog preset with the current fonts, converting the strings to font data and
	 * back again with FontResourceManager.
	 */
	protected void button_fontTabDatas_widgetSelected(SelectionEvent e) {
		FontDialog dlg = new FontDialog(getShell());
		dlg.setFontList(FontResourceManager.getFontDatas(fontDatas));
		dlg.setText("フォント選択");
		// FontDialog.open returns null when the user cancels, so fontDatas and the displayed text
		// keep their previous values.
		if (dlg.open() == null) return;

		fontDatas = FontResourceManager.getFontDataStrings(dlg.getFontList());

		// テキストを更新
		updateFontText();
	}

	/**
	 * Shows the font strings with Arrays.deepToString, so an array of two strings a and b appears
	 * as "[a, b]" and a null array appears as "null".
	 */
	private void updateFontText() {
		this.getText_fontTab().setText(Arrays.deepToString(
				fontDatas));
	}

	@Override
	public boolean validate() {
		Log.start();
		// Any exception from Pattern.compile counts as an invalid pattern. An empty field
		// compiles, so it passes.
		try {
			Pattern.compile(
					this.getText_mainWindowHideRegExp().getText());
		} catch (Exception e) {
			setErrorMessage("非表示設定の正規表現が正しくありません");
			return false;
		}
		// Clears an error left by an earlier failed check, so the message goes away once the
		// pattern is corrected.
		setErrorMessage(null);
		return true;
	}

	@Override
	public void updateDialogFromData(
			boolean forceUpdate) {
		Log.start(forceUpdate);
		// Fills the widgets only on the first call unless forceUpdate is true. Without this guard,
		// a repeat call would overwrite edits the user has not yet saved.
		if (forceUpdate == false && super.initialized) return;
		super.initialized = true;

		Config c = ConfigDialog.getConfig();
		// SWT's Spinner.setSelection moves a value outside the minimum and maximum into range. A
		// stored tab maximum of 40 therefore shows as 32.
		this.getSpinner_mainWindowTabMax().setSelection(
				c.getMainWindowTabMax());
		fontDatas = c.getFontTabDatas();
		updateFontText();
		this.getSpinner_windowTabHeightPlus().setSelection(
				c.getWindowTabHeightPlus());
		this.getCheck_mainWindowNewTabModeHandOver().setSelection(
				c.isMainWindowNewTabModeHandOver());
		// The two radio buttons are set to opposite values from the single list-mode flag, so
		// exactly one of them starts selected.
		this.getRadio_mainWindowNewTabListMode().setSelection(
				c.isMainWindowNewTabListMode());
		this.getRadio_mainWindowNewTabThumbnailMode().setSelection(
				!c.isMainWindowNewTabListMode());
		this.getCheck_mainWindowSortFileExtIgnoreCase().setSelection(
				c.isMainWindowSortFileExtIgnoreCase());
		this.getSpinner_mainWindowFocusPositionHistoryNum().setSelection(
				c.getMainWindowFocusPositionHistoryNum());
		this
				.getCheck_mainWindowEnterChildAndShowViewWindowWhenListMode()
				.setSelection(
						c.isMainWindowEnterChildAndShowViewWindowWhenListMode());
		this
				.getCheck_mainWindowEnterChildAndShowViewWindowWhenThumbnailMode()
				.setSelection(
						c.isMainWindowEnterChildAndShowViewWindowWhenThumbnailMode());
		this
				.getCheck_mainWindowEnterChildAndShowViewWindowReferLastFocus()
				.setSelection(
						c.isMainWindowEnterChildAndShowViewWindowReferLastFocus());
		this.getText_mainWindowHideRegExp().setText(
				c.getMainWindowHideRegExp());
	}

	@Override
	public void updateDataFromDialog() {
		Log.start();

		Config c = ConfigDialog.getConfig();
		c.setMainWindowTabMax(this.getSpinner_mainWindowTabMax().getSelection());
		// Stores the array currently held by the page. If the font dialog was never confirmed,
		// this is the array that was loaded from Config.
		c.setFontTabDatas(fontDatas);
		c.setWindowTabHeightPlus(this.getSpinner_windowTabHeightPlus()
				.getSelection());
		c.setMainWindowNewTabModeHandOver(this
				.getCheck_mainWindowNewTabModeHandOver().getSelection());
		// Only the list radio is saved. The thumbnail choice is its complement and is rebuilt from
		// the same flag when the dialog is filled.
		c.setMainWindowNewTabListMode(this.getRadio_mainWindowNewTabListMode()
				.getSelection());
		c.setMainWindowSortFileExtIgnoreCase(this
				.getCheck_mainWindowSortFileExtIgnoreCase().getSelection());
		c.setMainWindowFocusPositionHistoryNum(this
				.getSpinner_mainWindowFocusPositionHistoryNum().getSelection());
		c.setMainWindowEnterChildAndShowViewWindowWhenListMode(this
				.getCheck_mainWindowEnterChildAndShowViewWindowWhenListMode()
				.getSelection());
		c.setMainWindowEnterChildAndShowViewWindowWhenThumbnailMode(this
				.getCheck_mainWindowEnterChildAndShowViewWindowWhenThumbnailMode()
				.getSelection());
		c.setMainWindowEnterChildAndShowViewWindowReferLastFocus(this
				.getCheck_mainWindowEnterChildAndShowViewWindowReferLastFocus()
				.getSelection());
		c.setMainWindowHideRegExp(this.getText_mainWindowHideRegExp()
				.getText());
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Uses two columns: most rows pair a label on the left with a control on the right, and
		// groups and panels span both columns.
		GridLayout gl_composite = new GridLayout(2, false);
		composite.setLayout(gl_composite);

		Label lblNewLabel_10 = new Label(composite, SWT.NONE);
		lblNewLabel_10.setText("最大タブ数(&T)");
		// Sets the maximum before the minimum. SWT ignores a minimum that is greater than the
		// current maximum, so this order keeps both limits valid.
		spinner_mainWindowTabMax = new Spinner(composite, SWT.BORDER);
		spinner_mainWindowTabMax.setMaximum(32);
		spinner_mainWindowTabMax.setMinimum(1);
		GridData gd_spinner_mainWindowTabMax = new GridData(
				SWT.LEFT,
				SWT.CENTER,
				false,
				false,
				1,
				1);
		gd_spinner_mainWindowTabMax.horizontalIndent = 5;
		spinner_mainWindowTabMax
				.setLayoutData(gd_spinner_mainWindowTabMax);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("タブのフォント");

		// Nested two-column panel that places the font button beside the read-only text field
		// showing the current fonts.
		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);

		Button button_fontTabDatas = new Button(composite_1, SWT.NONE);
		button_fontTabDatas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_fontTabDatas_widgetSelected(e);
			}
		});
		button_fontTabDatas.setText("選択(&F)");

		// Read-only field given the widget background colour, so it looks like a label; fonts can
		// only be changed through the button.
		text_fontTab = new Text(composite_1, SWT.BORDER | SWT.READ_ONLY);
		text_fontTab.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		text_fontTab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true,false,1,1));

		Label lblNewLabel_4 = new Label(composite, SWT.NONE);
		lblNewLabel_4.setText("タブの高さを広げる(&H)");

		Composite composite_3 = new Composite(composite, SWT.NONE);
		GridLayout gl_composite_3 = new GridLayout(2, false);
		composite_3.setLayout(gl_composite_3);
		// No range is set on this spinner, so SWT's default limits apply to the extra tab height.
		spinner_windowTabHeightPlus = new Spinner(composite_3, SWT.BORDER);

		Label lblNewLabel_5 = new Label(composite_3, SWT.NONE);
		lblNewLabel_5.setText("ピクセル (要再起動)");

		// The hand-over check and both radio buttons share this group. SWT makes radio buttons
		// that share a parent mutually exclusive, so the two mode radios act as a pair.
		Group composite_6 = new Group(composite, SWT.NONE);
		GridLayout gl_composite_6 = new GridLayout(1, false);
		composite_6.setLayout(gl_composite_6);
		composite_6.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		Label lblNewLabel_1 = new Label(composite_6, SWT.NONE);
		lblNewLabel_1.setText("新しいタブを開いたとき、");

		check_mainWindowNewTabModeHandOver = new Button(composite_6, SWT.CHECK);
		check_mainWindowNewTabModeHandOver.setText("現在のタブのモード(リスト/サムネイル)を引き継ぐ");

		radio_mainWindowNewTabListMode = new Button(composite_6, SWT.RADIO);
		radio_mainWindowNewTabListMode.setText("リストモードで開く");

		radio_mainWindowNewTabThumbnailMode = new Button(composite_6, SWT.RADIO);
		radio_mainWindowNewTabThumbnailMode.setText("サムネイルモードで開く");

		Composite composite_2 = new Composite(composite, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		composite_2.setLayout(new GridLayout(1, false));

		check_mainWindowSortFileExtIgnoreCase = new Button(composite_2,
				SWT.CHECK);
		check_mainWindowSortFileExtIgnoreCase.setText("拡張子のソートで大文字小文字を区別しない");

		// Three columns place the caption, the history-count spinner and the restart note on one
		// row; the count is limited to 1–256.
		Composite composite_4 = new Composite(composite, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		composite_4.setLayout(new GridLayout(3, false));

		Label lblNewLabel_6 = new Label(composite_4, SWT.NONE);
		lblNewLabel_6.setText("訪れたディレクトリのフォーカス位置を記憶しておく数");

		spinner_mainWindowFocusPositionHistoryNum = new Spinner(composite_4,
				SWT.BORDER);
		spinner_mainWindowFocusPositionHistoryNum.setMaximum(256);
		spinner_mainWindowFocusPositionHistoryNum.setMinimum(1);

		Label lblNewLabel_11 = new Label(composite_4, SWT.NONE);
		lblNewLabel_11.setText("(要再起動)");
		
				// Two-column group: the caption spans both columns, the list-mode and
				// thumbnail-mode checks sit side by side below it, and the last-focus check spans
				// a full row.
				Group composite_5 = new Group(composite,
						SWT.NONE);
				composite_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
				composite_5.setLayout(new GridLayout(2, false));
		
				Label lblNewLabel_2 = new Label(composite_5,
						SWT.NONE);
				lblNewLabel_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
				lblNewLabel_2.setText("サブディレクトリに入ったとき先頭のファイルが画像ファイルならそれを表示する");
		
				check_mainWindowEnterChildAndShowViewWindowWhenListMode = new Button(
						composite_5,
						SWT.CHECK);
				check_mainWindowEnterChildAndShowViewWindowWhenListMode.setText("リストモードの場合");
		
				check_mainWindowEnterChildAndShowViewWindowWhenThumbnailMode = new Button(
						composite_5,
						SWT.CHECK);
				check_mainWindowEnterChildAndShowViewWindowWhenThumbnailMode.setText("サムネイルモードの場合");

		// Placed in the same group as the two mode checks, after them, so it reads as a follow-on
		// to whichever of them is enabled.
		check_mainWindowEnterChildAndShowViewWindowReferLastFocus = new Button(
				composite_5, SWT.CHECK);
		check_mainWindowEnterChildAndShowViewWindowReferLastFocus.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		check_mainWindowEnterChildAndShowViewWindowReferLastFocus
				.setText("その場合、記憶しておいたフォーカス位置を使用する");
		
		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		group.setLayout(new GridLayout(1, false));
		
		Label label = new Label(group, SWT.NONE);
		label.setText("非表示にするファイル名、ディレクトリ名を正規表現で入力してください(&H)");
		
		// Free-text field holding the hide pattern; validate compiles its contents before the
		// values are accepted.
		text_mainWindowHideRegExp = new Text(group, SWT.BORDER);
		text_mainWindowHideRegExp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		return composite;
	}

	private Spinner getSpinner_mainWindowTabMax() {
		return spinner_mainWindowTabMax;
	}

	private Text getText_fontTab() {
		return text_fontTab;
	}

	private Spinner getSpinner_windowTabHeightPlus() {
		return spinner_windowTabHeightPlus;
	}

	private Button getCheck_mainWindowNewTabModeHandOver() {
		return check_mainWindowNewTabModeHandOver;
	}

	private Button getRadio_mainWindowNewTabListMode() {
		return radio_mainWindowNewTabListMode;
	}

	private Button getRadio_mainWindowNewTabThumbnailMode() {
		return radio_mainWindowNewTabThumbnailMode;
	}

	private Button getCheck_mainWindowSortFileExtIgnoreCase() {
		return check_mainWindowSortFileExtIgnoreCase;
	}

	private Spinner getSpinner_mainWindowFocusPositionHistoryNum() {
		return spinner_mainWindowFocusPositionHistoryNum;
	}

	private Button getCheck_mainWindowEnterChildAndShowViewWindowWhenListMode() {
		return check_mainWindowEnterChildAndShowViewWindowWhenListMode;
	}

	private Button getCheck_mainWindowEnterChildAndShowViewWindowWhenThumbnailMode() {
		return check_mainWindowEnterChildAndShowViewWindowWhenThumbnailMode;
	}

	private Button getCheck_mainWindowEnterChildAndShowViewWindowReferLastFocus() {
		return check_mainWindowEnterChildAndShowViewWindowReferLastFocus;
	}
	/**
	 * Declared here rather than with the other widget fields, but it is created in createContents
	 * in the same way and is read by validate and by both transfer methods.
	 */
	private Text text_mainWindowHideRegExp;
	private Text getText_mainWindowHideRegExp() {
		return text_mainWindowHideRegExp;
	}
}
