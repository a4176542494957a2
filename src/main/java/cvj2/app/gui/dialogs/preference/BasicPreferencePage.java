/*
 * Lets the user edit the basic settings on one page of the settings dialog: thumbnail size,
 * thumbnail cache size, list font and margins, list column widths, image and transparent-image
 * background colors, the home directory and the start directory of new tabs. createContents builds
 * the widgets, updateDialogFromData copies values from the dialog's working Config copy into them,
 * and updateDataFromDialog copies them back. The font and the two colors are not held by widgets
 * but in the fields fontDatas, rgbBg and rgbLd, which the chooser buttons replace and the
 * read-only texts only display. The widgets must exist before either update method runs, because
 * both use them directly.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.gui.swt.util.FontResourceManager;
import cvj2.img.AWT2SWT;
import cvj2.img.SWT2AWT;
import cvj2.util.Log;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 基本設定ページ
 */
public class BasicPreferencePage extends CommonPreferencePage {

	private Text text_homeDir;
	private Label lblNewLabel_1;
	private Label lblNewLabel_2;
	private Button radio_newTabCurDir;
	private Text text_font;
	private Text text_imageLoadBackgroundColor;
	private Spinner spinner_thumbWidth;
	private Spinner spinner_thumbHeight;
	private Spinner spinner_thumbCacheNum;
	private Button radio_newTabHomeDir;
	private Spinner spinner_mainWindowListWidthName;
	private Spinner spinner_mainWindowListWidthExt;
	private Spinner spinner_mainWindowListWidthSize;
	private Spinner spinner_mainWindowListWidthDate;
	private Text text_imageBackgroundColor;

	/**
	 * Font descriptions in the string form used by FontResourceManager and Config; replaced only
	 * by loading from the config or by a confirmed font dialog, and written back to the config
	 * unchanged on save.
	 */
	private String[] fontDatas;
	/**
	 * Chosen transparent-image background color; shown as the background of
	 * text_imageLoadBackgroundColor and converted to an AWT color on save.
	 */
	private RGB rgbLd;
	/**
	 * Chosen image display background color, handled the same way for text_imageBackgroundColor.
	 */
	private RGB rgbBg;
	private Button check_isDrawThumbnailBackground;
	private Spinner spinner_mainWindowListMarginTop;
	private Spinner spinner_mainWindowListMarginLeft;
	private Spinner spinner_mainWindowListMarginBottom;

	/**
	 * Create the page.
	 */
	public BasicPreferencePage() {
		setTitle("基本");
	}

	/**
	 * フォント選択ボタン選択時に呼び出されます。
	 *
	 * @param e {@link SelectionEvent}
	 */
	private void button_font_widgetSelected(SelectionEvent e) {
		// The font chooser starts from the current fontDatas; a null from open means the user
		// cancelled, so the stored fonts and their display stay as they were.
		var dlg = new FontDialog(getShell());
		dlg.setFontList(FontResourceManager.getFontDatas(fontDatas));
		dlg.setText("フォント選択");
		if (dlg.open() == null)
			return;

		// Only on confirm is the chosen font list turned back into strings and shown.
		fontDatas = FontResourceManager.getFontDataStrings(dlg.getFontList());
		updateFontText();
	}

	/**
	 * {@link #text_font フォント選択テキスト}表示を更新します。
	 */
	private void updateFontText() {
		// deepToString wraps the entries in brackets, so two entries a and b show as [a, b], and a
		// null array shows as null.
		getText_font().setText(Arrays.deepToString(fontDatas));
	}

	/**
	 * 「画像表示背景色」のボタン選択時に呼び出されます。
	 */
	protected void button_imageBackgroundColor_widgetSelected(SelectionEvent e) {
		// Same pattern as the font button: the dialog starts from rgbBg, and a cancel (null)
		// leaves rgbBg and its preview unchanged.
		var dlg = new ColorDialog(getShell());
		dlg.setRGB(rgbBg);
		dlg.setText("色選択");
		var ret = dlg.open();
		if (ret == null)
			return;
		rgbBg = ret;
		updateColorBg();
	}

	/**
	 * {@link #text_imageBackgroundColor 画像表示背景色の表示}を更新します。
	 */
	private void updateColorBg() {
		// The read-only text holds no content; its background color serves as the color preview.
		getText_imageBackgroundColor().setBackground(SWTResourceManager.getColor(rgbBg));
	}

	/**
	 * 「画像読込背景色」のボタン選択時に呼び出されます。
	 */
	private void button_imageLoadBackgroundColor_widgetSelected(SelectionEvent e) {
		// Mirrors the image background button but edits rgbLd and its preview.
		var dlg = new ColorDialog(getShell());
		dlg.setRGB(rgbLd);
		dlg.setText("色選択");
		var ret = dlg.open();
		if (ret == null)
			return;
		rgbLd = ret;
		updateColorLd();
	}

	/**
	 * {@link #text_imageLoadBackgroundColor 画像読込背景色の表示}を更新します。
	 */
	private void updateColorLd() {
		getText_imageLoadBackgroundColor().setBackground(SWTResourceManager.getColor(rgbLd));
	}

	/**
	 * ホームディレクトリ選択ボタン選択時に呼び出されます。
	 */
	private void button_homeDir_widgetSelected(SelectionEvent e) {
		// Browsing starts at whatever is in the home directory text; a cancel returns null and
		// keeps that text.
		var dlg = new DirectoryDialog(getShell());
		dlg.setFilterPath(getText_homeDir().getText());
		dlg.setText("ディレクトリ選択");
		String s = dlg.open();
		if (s == null)
			return;

		getText_homeDir().setText(s);
	}

	/**
	 * This page has nothing to check: it clears any earlier error message and always reports
	 * success.
	 */
	@Override
	public boolean validate() {
		Log.start();
		setErrorMessage(null);
		return true;
	}

	/**
	 * Loads every widget from ConfigDialog.getConfig(). Unless forced, it runs only once per page,
	 * so later refreshes keep the user's edits, while a forced run (defaults) reloads everything.
	 * The cache spinner shows thousands by integer division: a stored count of 12345 shows as 12.
	 * Spinner.setSelection moves out-of-range values into the spinner's range, so a stored
	 * thumbnail width of 600 shows as 512.
	 */
	@Override
	public void updateDialogFromData(boolean forceUpdate) {
		Log.start(forceUpdate);
		// The flag is set before loading, so any later non-forced call returns here at once.
		if (!forceUpdate && initialized)
			return;

		initialized = true;

		// The dialog's working copy, not the live configuration.
		var c = ConfigDialog.getConfig();

		// サムネイルサイズ
		getSpinner_thumbWidth().setSelection(c.getMainWindowThumbnailSizeX());
		getSpinner_thumbHeight().setSelection(c.getMainWindowThumbnailSizeY());

		// サムネイルキャッシュファイル数
		getSpinner_thumbCacheNum().setSelection(c.getThumnailFileCacheCount() / 1000);

		// フォント
		fontDatas = c.getFontDatas();
		// Fills the read-only font text from the freshly loaded fontDatas.
		updateFontText();

		// 余白
		getSpinner_mainWindowListMarginTop().setSelection(c.getMainWindowListMarginTop());
		getSpinner_mainWindowListMarginLeft().setSelection(c.getMainWindowListMarginLeft());
		getSpinner_mainWindowListMarginBottom().setSelection(c.getMainWindowListMarginBottom());

		// リスト表示の列幅
		getSpinner_mainWindowListWidthName().setSelection(c.getMainWindowListWidthName());
		getSpinner_mainWindowListWidthExt().setSelection(c.getMainWindowListWidthExt());
		getSpinner_mainWindowListWidthSize().setSelection(c.getMainWindowListWidthSize());
		getSpinner_mainWindowListWidthDate().setSelection(c.getMainWindowListWidthDate());

		// 画像背景色
		rgbBg = AWT2SWT.toRGB(c.getImageBackgroundColor());
		// Loaded colors go into rgbBg and rgbLd first; the preview texts are only repainted from
		// those fields.
		updateColorBg();
		getCheck_isDrawThumbnailBackground().setSelection(c.isDrawThumbnailBackground());

		// 読込背景色
		rgbLd = AWT2SWT.toRGB(c.getImageLoadBackgroundColor());
		updateColorLd();

		// ホームディレクトリ
		getText_homeDir().setText(c.getHomeDir());

		// 新規タブのディレクトリ
		getRadio_newTabHomeDir().setSelection(!c.isMainWindowNewTabCurDirHandOver());
		// Both radios are set as opposites of the one stored flag, so exactly one is selected
		// after loading; true means inheriting the current directory.
		getRadio_newTabCurDir().setSelection(c.isMainWindowNewTabCurDirHandOver());
	}

	/**
	 * Writes widget and field values into the dialog's working Config; ConfigDialog installs that
	 * copy only after all pages pass validation. The cache spinner is multiplied back, so 12
	 * becomes 12000 files. Font and colors come from fontDatas, rgbBg and rgbLd, not from the
	 * display texts. Only the current-directory radio is read, since the home directory radio is
	 * its complement.
	 */
	@Override
	public void updateDataFromDialog() {
		Log.start();
		var c = ConfigDialog.getConfig();

		// サムネイルサイズ
		c.setMainWindowThumbnailSizeX(getSpinner_thumbWidth().getSelection());
		c.setMainWindowThumbnailSizeY(getSpinner_thumbHeight().getSelection());

		// サムネイルキャッシュファイル数
		c.setThumnailFileCacheCount(getSpinner_thumbCacheNum().getSelection() * 1000);

		// フォント
		c.setFontDatas(fontDatas);

		// 余白
		c.setMainWindowListMarginTop(getSpinner_mainWindowListMarginTop().getSelection());
		c.setMainWindowListMarginLeft(getSpinner_mainWindowListMarginLeft().getSelection());
		c.setMainWindowListMarginBottom(getSpinner_mainWindowListMarginBottom().getSelection());

		// リスト表示の列幅
		c.setMainWindowListWidthName(getSpinner_mainWindowListWidthName().getSelection());
		c.setMainWindowListWidthExt(getSpinner_mainWindowListWidthExt().getSelection());
		c.setMainWindowListWidthSize(getSpinner_mainWindowListWidthSize().getSelection());
		c.setMainWindowListWidthDate(getSpinner_mainWindowListWidthDate().getSelection());

		// 画像背景色
		c.setImageBackgroundColor(SWT2AWT.toColor(rgbBg));
		// Saved next to the image background color because the checkbox sits in the same group.
		c.setDrawThumbnailBackground(getCheck_isDrawThumbnailBackground().getSelection());

		// 読込背景色
		c.setImageLoadBackgroundColor(SWT2AWT.toColor(rgbLd));

		// ホームディレクトリ
		c.setHomeDir(getText_homeDir().getText());

		// 新規タブのディレクトリ
		c.setMainWindowNewTabCurDirHandOver(getRadio_newTabCurDir().getSelection());
	}

	/**
	 * Create contents of the page.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Two-column grid: each setting is a label on the left followed by one container of
		// controls on the right, so labels and containers must be added in pairs to keep the rows
		// aligned.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 0;
		composite.setLayout(gl_composite);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("サムネイルサイズ");

		Composite composite_1 = new Composite(composite, SWT.NONE);
		RowLayout rl_composite_1 = new RowLayout(SWT.HORIZONTAL);
		rl_composite_1.center = true;
		composite_1.setLayout(rl_composite_1);

		lblNewLabel_1 = new Label(composite_1, SWT.NONE);
		lblNewLabel_1.setText("幅(&W)");

		spinner_thumbWidth = new Spinner(composite_1, SWT.BORDER);
		// Thumbnail width and height accept 16 to 512.
		spinner_thumbWidth.setMaximum(512);
		spinner_thumbWidth.setMinimum(16);

		lblNewLabel_2 = new Label(composite_1, SWT.NONE);
		lblNewLabel_2.setText("× 高(&H)");

		spinner_thumbHeight = new Spinner(composite_1, SWT.BORDER);
		spinner_thumbHeight.setMaximum(512);
		spinner_thumbHeight.setMinimum(16);

		Label lblNewLabel_5 = new Label(composite, SWT.NONE);
		lblNewLabel_5.setText("サムネイルキャッシュファイル数(&T)");

		Composite composite_5 = new Composite(composite, SWT.NONE);
		composite_5.setLayout(new GridLayout(2, false));

		spinner_thumbCacheNum = new Spinner(composite_5, SWT.BORDER);
		// Counted in thousands with the default minimum of 0, so this page can set 0 to 1,000,000
		// cached files.
		spinner_thumbCacheNum.setMaximum(1000);

		Label lblNewLabel_6 = new Label(composite_5, SWT.NONE);
		lblNewLabel_6.setText("×1000ファイル");

		Label label = new Label(composite, SWT.NONE);
		label.setText("フォント");

		Group composite_3 = new Group(composite, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite_3 = new GridLayout(2, false);
		gl_composite_3.verticalSpacing = 0;
		composite_3.setLayout(gl_composite_3);

		Button button_font = new Button(composite_3, SWT.NONE);
		button_font.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_font_widgetSelected(e);
			}
		});
		button_font.setText("選択(&F)");

		// Read-only display of fontDatas, painted in the widget background color.
		text_font = new Text(composite_3, SWT.READ_ONLY | SWT.BORDER);
		text_font.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		text_font.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite composite_6 = new Composite(composite_3, SWT.NONE);
		// Spans both columns of the font group, so the margin row sits under the button and font
		// text.
		composite_6.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		composite_6.setLayout(new GridLayout(6, false));

		Label label_3 = new Label(composite_6, SWT.NONE);
		label_3.setText("余白 上(&U)");

		// The three margin spinners keep the default Spinner range of 0 to 100.
		spinner_mainWindowListMarginTop = new Spinner(composite_6, SWT.BORDER);

		Label label_4 = new Label(composite_6, SWT.NONE);
		label_4.setText("左(&L)");

		spinner_mainWindowListMarginLeft = new Spinner(composite_6, SWT.BORDER);

		Label label_5 = new Label(composite_6, SWT.NONE);
		label_5.setText("下(&B)");

		spinner_mainWindowListMarginBottom = new Spinner(composite_6, SWT.BORDER);

		Label lblNewLabel_9 = new Label(composite, SWT.NONE);
		lblNewLabel_9.setText("リスト表示の列幅");

		Group composite_8 = new Group(composite, SWT.NONE);
		// Four columns: the four labels form the header row, and the four spinners fill the row
		// below in the same order.
		composite_8.setLayout(new GridLayout(4, false));

		Label lblNewLabel_10 = new Label(composite_8, SWT.NONE);
		lblNewLabel_10.setText("ファイル名");

		Label lblNewLabel_11 = new Label(composite_8, SWT.NONE);
		lblNewLabel_11.setText("拡張子");

		Label lblNewLabel_12 = new Label(composite_8, SWT.NONE);
		lblNewLabel_12.setText("サイズ");

		Label lblNewLabel_13 = new Label(composite_8, SWT.NONE);
		lblNewLabel_13.setText("更新日時");

		spinner_mainWindowListWidthName = new Spinner(composite_8, SWT.BORDER);
		// Each list column width accepts 0 to 10000.
		spinner_mainWindowListWidthName.setMaximum(10000);

		spinner_mainWindowListWidthExt = new Spinner(composite_8, SWT.BORDER);
		spinner_mainWindowListWidthExt.setMaximum(10000);

		spinner_mainWindowListWidthSize = new Spinner(composite_8, SWT.BORDER);
		spinner_mainWindowListWidthSize.setMaximum(10000);

		spinner_mainWindowListWidthDate = new Spinner(composite_8, SWT.BORDER);
		spinner_mainWindowListWidthDate.setMaximum(10000);

		Label label_2 = new Label(composite, SWT.NONE);
		label_2.setText("画像表示背景色");

		Group composite_9 = new Group(composite, SWT.NONE);
		composite_9.setLayout(new GridLayout(2, false));

		Button button_imageBackgroundColor = new Button(composite_9, SWT.NONE);
		button_imageBackgroundColor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_imageBackgroundColor_widgetSelected(e);
			}
		});
		button_imageBackgroundColor.setText("選択(&B)");

		text_imageBackgroundColor = new Text(composite_9, SWT.READ_ONLY | SWT.BORDER);
		text_imageBackgroundColor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		text_imageBackgroundColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		// Spans both columns, so the checkbox gets its own row under the color button and preview.
		check_isDrawThumbnailBackground = new Button(composite_9, SWT.CHECK);
		check_isDrawThumbnailBackground.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		check_isDrawThumbnailBackground.setText("\u30B5\u30E0\u30CD\u30A4\u30EB\u306E\u80CC\u666F\u3082\u3053\u306E\u8272\u3067\u63CF\u753B\u3059\u308B");

		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText("透過画像の背景色");

		Composite composite_4 = new Composite(composite, SWT.NONE);
		composite_4.setLayout(new GridLayout(2, false));

		Button button_imageLoadBackgroundColor = new Button(composite_4, SWT.NONE);
		button_imageLoadBackgroundColor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_imageLoadBackgroundColor_widgetSelected(e);
			}
		});
		button_imageLoadBackgroundColor.setText("選択(&C)");

		text_imageLoadBackgroundColor = new Text(composite_4, SWT.READ_ONLY | SWT.BORDER);
		text_imageLoadBackgroundColor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		text_imageLoadBackgroundColor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_4 = new Label(composite, SWT.NONE);
		lblNewLabel_4.setText("ホームディレクトリ");

		Composite composite_2 = new Composite(composite, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite_2 = new GridLayout(2, false);
		composite_2.setLayout(gl_composite_2);

		Button button_homeDir = new Button(composite_2, SWT.NONE);
		button_homeDir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_homeDir_widgetSelected(e);
			}
		});
		button_homeDir.setText("選択(&R)");

		// Editable, unlike the other texts: the directory can be typed or picked, and its text is
		// saved as is.
		text_homeDir = new Text(composite_2, SWT.BORDER);
		text_homeDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setText("新規タブのディレクトリ(&N)");

		Group composite_7 = new Group(composite, SWT.NONE);
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		composite_7.setLayout(new GridLayout(1, false));

		// Radio buttons in one parent act as a group, so choosing one clears the other; their
		// initial state comes only from updateDialogFromData.
		radio_newTabHomeDir = new Button(composite_7, SWT.RADIO);
		radio_newTabHomeDir.setText("ホームディレクトリを開く");

		radio_newTabCurDir = new Button(composite_7, SWT.RADIO);
		radio_newTabCurDir.setText("\u5143\u30BF\u30D6\u306E\u30AB\u30EC\u30F3\u30C8\u30C7\u30A3\u30EC\u30AF\u30C8\u30EA\u3092\u5F15\u304D\u7D99\u3050");
		// The outer grid is the page control; ConfigDialog treats a page with a non-null control
		// as one that has been created.
		return composite;
	}


	/**
	 * These private getters return widgets made in createContents and are null until it has run.
	 */
	private Spinner getSpinner_thumbWidth() {
		return spinner_thumbWidth;
	}
	private Spinner getSpinner_thumbHeight() {
		return spinner_thumbHeight;
	}

	private Text getText_font() {
		return text_font;
	}
	private Text getText_imageLoadBackgroundColor() {
		return text_imageLoadBackgroundColor;
	}
	private Text getText_homeDir() {
		return text_homeDir;
	}
	private Spinner getSpinner_thumbCacheNum() {
		return spinner_thumbCacheNum;
	}
	private Button getRadio_newTabHomeDir() {
		return radio_newTabHomeDir;
	}
	private Button getRadio_newTabCurDir() {
		return radio_newTabCurDir;
	}
	private Spinner getSpinner_mainWindowListWidthName() {
		return spinner_mainWindowListWidthName;
	}
	private Spinner getSpinner_mainWindowListWidthExt() {
		return spinner_mainWindowListWidthExt;
	}
	private Spinner getSpinner_mainWindowListWidthSize() {
		return spinner_mainWindowListWidthSize;
	}
	private Spinner getSpinner_mainWindowListWidthDate() {
		return spinner_mainWindowListWidthDate;
	}
	private Text getText_imageBackgroundColor() {
		return text_imageBackgroundColor;
	}
	private Button getCheck_isDrawThumbnailBackground() {
		return check_isDrawThumbnailBackground;
	}
	private Spinner getSpinner_mainWindowListMarginTop() {
		return spinner_mainWindowListMarginTop;
	}
	private Spinner getSpinner_mainWindowListMarginLeft() {
		return spinner_mainWindowListMarginLeft;
	}
	private Spinner getSpinner_mainWindowListMarginBottom() {
		return spinner_mainWindowListMarginBottom;
	}
}
