/*
 * Implements the "system" page of the settings dialog, moving values between the shared Config
 * object and SWT widgets. createContents must run first to build the widgets; updateDialogFromData
 * then copies Config into them, validate checks the typed Zip encoding, and updateDataFromDialog
 * writes the widget values back. The max-memory button works apart from Config: it reads and
 * rewrites the file at ParseArg.javaMaxMemFile after a chain of confirm and input dialogs.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.app.ParseArg;
import cvj2.app.gui.util.MsgBox;
import cvj2.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class SystemPreferencePage extends CommonPreferencePage {

	/**
	 * Create the preference page.
	 */
	public SystemPreferencePage() {
		setTitle("システム");
	}

	@Override
	public boolean validate() {
		// Only the Zip encoding can be invalid here. Charset.forName throws for an unknown or
		// badly formed name, and any such exception fails the page with a message. A successful
		// lookup clears an earlier error.
		Log.start();

		// Zipファイルエンコーディングを確認する
		try {
			Charset.forName(getText_zipFileEncoding().getText());
		} catch (Exception e) {
			this.setErrorMessage("この文字コードは使用できません: " + getText_zipFileEncoding().getText());
			return false;
		}

		this.setErrorMessage(null);
		return true;
	}

	@Override
	public void updateDialogFromData(boolean force) {
		Log.start(force);
		// The inherited initialized flag makes loading happen once. A later call without force
		// keeps whatever the widgets hold, including edits not yet saved.
		if (!force && initialized) return;
		initialized = true;

		Config c = ConfigDialog.getConfig();

		// Spinner.setSelection pulls an out-of-range value to the nearest bound. A Config value
		// above a spinner's maximum, such as a Zip cache count over 128, therefore shows as that
		// maximum.
		getCheck_showSplash().setSelection(c.isShowSplash());
		getSpinner_imageLoadBackgroundThreadNum().setSelection(c.getImageLoadBackgroundThreadNum());

		getCheck_viewWindowEnable().setSelection(c.isViewWindowEnable());
		getCheck_enableZipFolder().setSelection(c.isEnableZipFolder());
		getCheck_enablePdfFolder().setSelection(c.isEnablePdfFolder());
		getSpinner_zipFileCacheNum().setSelection(c.getZipFileCacheNum());
		getText_zipFileEncoding().setText(c.getZipFileEncoding());
		getSpinner_imageLoadPdfCacheSize().setSelection(c.getImageLoadPdfCacheSize());

		getText_execProgramNoConfirmExts().setText(c.getExecProgramNoConfirmExts());
		getSpinner_execProgramMaxNum().setSelection(c.getExecProgramMaxNum());
	}

	@Override
	public void updateDataFromDialog() {
		Log.start();
		// Writes into the same Config instance that updateDialogFromData read. Nothing is checked
		// here, so the encoding text is stored as typed and relies on validate having passed.
		Config c = ConfigDialog.getConfig();

		c.setShowSplash(getCheck_showSplash().getSelection());
		c.setImageLoadBackgroundThreadNum(getSpinner_imageLoadBackgroundThreadNum().getSelection());
		c.setViewWindowEnable(getCheck_viewWindowEnable().getSelection());
		c.setEnableZipFolder(getCheck_enableZipFolder().getSelection());
		c.setEnablePdfFolder(getCheck_enablePdfFolder().getSelection());

		c.setZipFileCacheNum(getSpinner_zipFileCacheNum().getSelection());
		c.setZipFileEncoding(getText_zipFileEncoding().getText());
		c.setImageLoadPdfCacheSize(getSpinner_imageLoadPdfCacheSize().getSelection());

		c.setExecProgramNoConfirmExts(getText_execProgramNoConfirmExts().getText());
		c.setExecProgramMaxNum(getSpinner_execProgramMaxNum().getSelection());
	}

	/**
	 * Handles the memory button. It asks three times: before starting, for a value, and before
	 * writing. Any cancel returns without touching the file.
	 */
	private void button_maxMem_widgetSelected(SelectionEvent e) {
		String msg = "";

		msg += "この設定は、" + ParseArg.javaMaxMemFile.getParent() + " に保存され、\n";
		msg += "同じアプリケーションを使用している他のユーザーやプロファイルと設定を共有します。\n";
		msg += "続けてもよろしいですか？";
		if (!MsgBox.okCancel("確認", msg)) return;

		// 実際上限値を取得
		int max_java = (int)(Runtime.getRuntime().maxMemory() / 1024 / 1024);

		// 設定されている上限値の取得
		int max_conf = -1;
		// max_conf stays -1 when the file is missing, unreadable or not an integer, and the
		// message below reports that case. The readFileToString overload used has no charset, so
		// the platform default applies.
		try { max_conf = Integer.parseInt(FileUtils.readFileToString(ParseArg.javaMaxMemFile).trim()); } catch (Exception ex) {}

		msg = "現在の設定は、" + max_conf + "(MB)になっています。\n";
		// A negative value replaces the "current setting" sentence rather than adding to it.
		if (max_conf < 0) msg = "現在の最大メモリー設定を取得で来ませんでした。\n";
		msg += "実際にアプリケーションが使用できるメモリーは " + max_java + "(MB)です。\n";
		msg += "(設定した値よりも少し少なくなります)\n";
		msg += "(大きすぎる設定は起動時にエラーになるかもしれません)\n";
		msg += "\n";
		msg += "設定するメモリーサイズを (MB) で指定してください";
		InputDialog dlg;
		for (;;) {
			// The suggested value is at least 512. A failed read (-1) offers 512, and a stored
			// 2048 offers 2048. The message stays the same on each retry.
			dlg = new InputDialog(getShell(), "最大メモリー設定", msg, "" + Math.max(512, max_conf), null);
			if (dlg.open() != InputDialog.OK) return;

			try {
				max_conf = Integer.parseInt(dlg.getValue());
				// An out-of-range number is thrown into the same catch as a parse failure, so both
				// show the 256–4096 error and reopen the input dialog. Only a valid value or a
				// cancel leaves the loop.
				if (max_conf < 256 || 4096 < max_conf) throw new Exception();
				break;
			} catch (Exception ex) {
				MsgBox.error("入力値エラー", "最大メモリー設定は、256 ～ 4096 MBで指定してください");
			}
		}

		msg = "最大メモリー設定 (" + max_conf + " MB) を\n";
		msg += "メモリー設定ファイル (" + ParseArg.javaMaxMemFile + ") に書き込みます。\n";
		msg += "(設定変更により起動できなくなったら、メモリー設定ファイルを削除するか、\n";
		msg += " アプリケーションをアンインストールして再インストールしてみてください)";
		if (!MsgBox.okCancel("設定を書き込みます", msg)) return;

		try {
			// Only the number is written, as text. The running JVM keeps its current limit, which
			// is why the success message asks for a restart.
			FileUtils.writeStringToFile(ParseArg.javaMaxMemFile, "" + max_conf);
			MsgBox.info("成功", "メモリー設定ファイルを更新しました\n新しい設定は再起動後に有効になります");
		} catch (IOException ex) {
			msg  = "メモリー設定ファイル更新に失敗しました\n";
			msg += "\t" + ex.getMessage() + "\n";
			msg += "\n";
			msg += "設定ファイル [" + ParseArg.javaMaxMemFile + "] に対して\n";
			msg += "書き込み権限があるかどうか確認してください。\n";
			msg += "(この設定はエディターを使って手動で書き換えてもかまいません)";
			MsgBox.error("失敗", msg);
		}
	}

	/**
	 * Create contents of the preference page.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: a label on the left and its control on the right. Widgets given a
		// horizontal span of 2 take a whole row on their own.
		composite.setLayout(new GridLayout(2, false));

		Label lblNewLabel_7 = new Label(composite, SWT.NONE);
		lblNewLabel_7.setText("アプリケーション\n最大使用メモリ設定");

		Button button_maxMem = new Button(composite, SWT.NONE);
		button_maxMem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_maxMem_widgetSelected(e);
			}
		});
		button_maxMem.setText("設定する");

		check_showSplash = new Button(composite, SWT.CHECK);
		check_showSplash.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		check_showSplash.setText("起動時にスプラッシュ画面を表示する");

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setText("バックグラウンドスレッド数(&T)");

		spinner_imageLoadBackgroundThreadNum = new Spinner(composite, SWT.BORDER);
		// Only a minimum is set, so the upper bound stays at the Spinner default.
		spinner_imageLoadBackgroundThreadNum.setMinimum(1);

		check_viewWindowEnable = new Button(composite, SWT.CHECK);
		check_viewWindowEnable.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		check_viewWindowEnable.setText("内蔵の画像ビューアーを使用する");

		check_enableZipFolder = new Button(composite, SWT.CHECK);
		check_enableZipFolder.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		check_enableZipFolder.setText("Zipファイルをフォルダーとして扱う");

		check_enablePdfFolder = new Button(composite, SWT.CHECK);
		check_enablePdfFolder.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		check_enablePdfFolder.setText("Pdfファイルをフォルダーとして扱う");

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("Zipファイル解析キャッシュ数(&Z)");

		spinner_zipFileCacheNum = new Spinner(composite, SWT.BORDER);
		// In SWT, setMaximum is ignored when it is below the current minimum. The maximum is set
		// before the minimum, and 128 is above the default minimum, so both calls take effect.
		spinner_zipFileCacheNum.setMaximum(128);
		spinner_zipFileCacheNum.setMinimum(1);

		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setText("Zipファイル内部文字コード(&C)");

		text_zipFileEncoding = new Text(composite, SWT.BORDER);
		text_zipFileEncoding.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_6 = new Label(composite, SWT.NONE);
		lblNewLabel_6.setText("PDFファイル解析キャッシュ数(&P)");

		spinner_imageLoadPdfCacheSize = new Spinner(composite, SWT.BORDER);
		// As with the Zip cache spinner, the maximum of 32 is set first, then the minimum of 1.
		spinner_imageLoadPdfCacheSize.setMaximum(32);
		spinner_imageLoadPdfCacheSize.setMinimum(1);

		lblNewLabel_8 = new Label(composite, SWT.NONE);
		lblNewLabel_8.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel_8.setText("※) Zipファイル解析キャッシュ数とPDFファイル解析キャッシュ数は\n　　バックグラウンドスレッド数以上にするといいかもしれません\n※) PDFファイルキャッシュは大量のメモリを消費します");

		Label lblNewLabel_4 = new Label(composite, SWT.NONE);
		lblNewLabel_4.setText("確認なしで起動する拡張子(&E)");

		// A multi-line box with a fixed height hint. Its whole text, line breaks included, goes to
		// setExecProgramNoConfirmExts.
		text_execProgramNoConfirmExts = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_text_execProgramNoConfirmExts = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text_execProgramNoConfirmExts.heightHint = 103;
		text_execProgramNoConfirmExts.setLayoutData(gd_text_execProgramNoConfirmExts);

		Label lblNewLabel_5 = new Label(composite, SWT.NONE);
		lblNewLabel_5.setText("複数ファイル選択時に確認なしで\n起動する最大数(&L)\n(0は制限なし)");

		// No range is set, so this spinner keeps the default range, which starts at 0. That allows
		// the 0 value the label describes as no limit.
		spinner_execProgramMaxNum = new Spinner(composite, SWT.BORDER);

		return composite;
	}

	/**
	 * These widget fields are filled by createContents. Until it runs, they and their getters hold
	 * null, so the update and validate methods must not be called earlier.
	 */
	private Spinner spinner_imageLoadBackgroundThreadNum;
	private Spinner spinner_zipFileCacheNum;
	private Text text_zipFileEncoding;
	private Spinner spinner_imageLoadPdfCacheSize;

	private Text text_execProgramNoConfirmExts;
	private Spinner spinner_execProgramMaxNum;

	private Spinner getSpinner_imageLoadBackgroundThreadNum() { return spinner_imageLoadBackgroundThreadNum; }
	private Spinner getSpinner_zipFileCacheNum() { return spinner_zipFileCacheNum; }
	private Text getText_zipFileEncoding() { return text_zipFileEncoding; }

	private Text getText_execProgramNoConfirmExts() { return text_execProgramNoConfirmExts; }
	private Spinner getSpinner_execProgramMaxNum() { return spinner_execProgramMaxNum; }
	private Spinner getSpinner_imageLoadPdfCacheSize() { return spinner_imageLoadPdfCacheSize; }

	private Button getCheck_showSplash() { return check_showSplash; }
	private Button getCheck_enableZipFolder() { return check_enableZipFolder; }
	private Button getCheck_enablePdfFolder() { return check_enablePdfFolder; }
	private Button getCheck_viewWindowEnable() { return check_viewWindowEnable; }

	private Button check_showSplash;
	private Button check_enableZipFolder;
	private Button check_enablePdfFolder;
	private Button check_viewWindowEnable;
	/**
	 * Kept as a field, but it is only set up inside createContents.
	 */
	private Label lblNewLabel_8;
}
