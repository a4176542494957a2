/*
 * Builds a preference page of spinners and check boxes for file-info reading, file watching and
 * dialog layout, and copies values between those widgets and the shared Config returned by
 * ConfigDialog.getConfig. createContents creates the widgets and keeps the editable ones in
 * fields. updateDialogFromData fills them from Config, and updateDataFromDialog writes them back,
 * both through the private getters. Loading runs once unless forced, tracked by the inherited
 * initialized flag, while saving has no such guard. validate never rejects input, so the page
 * never blocks moving on.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * <p>タイトル: TuningPreferencePage</p>
 */
public class TuningPreferencePage extends CommonPreferencePage {
	/**
	 * Holds the Config value unchanged in milliseconds; createContents widens its range to 0 to
	 * 10000.
	 */
	private Spinner spinner_fileInfoReadBackgroundWorkTime;// ファイル情報読み込みでミリ秒読み込む
	private Spinner spinner_fileInfoReadBackgroundSleepTime;// ファイル情報読み込みでミリ秒スリープ
	private Spinner spinner_fileInfoReadInitializeTryTime;// ファイル情報読み込みミリ秒しかファイル読み込みを試みない
	/**
	 * Shows a percent from 0 to 100, while Config keeps the same setting as a fraction from 0 to
	 * 1.
	 */
	private Spinner spinner_fileInfoReadInitializeTryItemRatio;// ファイル情報を読めたアイテムが％以下なら、確認画面を出す
	/**
	 * Milliseconds, copied to and from Config without conversion, range 0 to 10000.
	 */
	private Spinner spinner_mainWindowFileWatchInterval;// メインウィンドウでのファイル更新チェックのインターバル時間[ミリ秒]

	/**
	 * Counts files in thousands, so one step here is 1000 files in Config.
	 */
	private Spinner spinner_mainWindowFileWatch1SecDelayFileCount;// メインウィンドウでのファイル更新チェックのインターバル時間を1秒伸ばす基準ファイル数[千個]
	/**
	 * Checked means the readable attribute is hidden in the property dialog, so the stored flag is
	 * true when the box is ticked.
	 */
	private Button check_propertyDialogHideReadableCheckBox;// プロパティダイアログでの読み取り可の表示を抑止する
	private Button check_propertyDialogHideExecuteCheckBox;// プロパティダイアログで実行権限の表示を抑止する

	/**
	 * A plain check box placed straight on the page composite rather than inside a group.
	 */
	private Button check_msgboxHeadTailCR; // メッセージボックスのメッセージの先頭と末尾に改行を入れる
	/**
	 * Pixels added to the progress dialog width, left at the Spinner's default range of 0 to 100.
	 */
	private Spinner spinner_progressMonitorDialogPlusWidth;// プログレス(進捗表示)ダイアログの画面幅をどれだけ広げるか

	/**
	 * コンストラクタ
	 */
	public TuningPreferencePage() {
		super();
		// The title is set here, before any widget exists, since createContents only runs later.
		setTitle("細かい設定");
	}

	/**
	 * 選択を許す状態かチェックする<br>
	 * 選択を許す状態になるまで先に進めないようにする<br>
	 *
	 */
	@Override
	public boolean validate() {
		Log.start();

		// Clearing the message removes any error text left over from an earlier check, and
		// returning true without testing any field accepts every combination of values.
		setErrorMessage(null);
		return true;
	}

	/**
	 * 外部データを元にダイアログのデータを初期化する<br>
	 * (具象クラスで必要がなければ実装しなくて良い)<br>
	 *
	 * @param forceUpdate 初期化済みでも更新を全部実行するならtrue
	 */
	@Override
	public void updateDialogFromData(boolean forceUpdate) {
		Log.start(forceUpdate);
		// A second call with false does nothing once the page has loaded, so values the user has
		// changed in the widgets are not overwritten by the stored ones.
		if (!forceUpdate && super.initialized) {
			return;
		}
		// The flag is set before the widgets are filled, so a non-forced call made later returns
		// at once even if this load fails part way.
		super.initialized = true;

		// The spinners are set in createContents, so this must run after that or the getters
		// return null. Two values are converted. The ratio is stored as a fraction and shown as a
		// percent, rounded so that a saved 0.29 shows as 29 again. The file count is shown in
		// thousands by integer division: 2500 shows as 2.
		Config c = ConfigDialog.getConfig();// コンフィグを読み込む

		// ファイル情報読み込みで読み込むミリ秒
		this.getSpinner_fileInfoReadBackgroundWorkTime().setSelection(c.getFileInfoReadBackgroundWorkTime());
		// ファイル情報読み込みでスリープさせるミリ秒
		this.getSpinner_fileInfoReadBackgroundSleepTime().setSelection(c.getFileInfoReadBackgroundSleepTime());
		// ファイル情報を読もうとする制限時間
		this.getSpinner_fileInfoReadInitializeTryTime().setSelection(c.getFileInfoReadInitializeTryTime());
		// ファイル情報読み取りの試みで読み取り結果が残ったアイテムの率
		this.getSpinner_fileInfoReadInitializeTryItemRatio().setSelection((int) Math.round(c.getFileInfoReadInitializeTryItemRatio() * 100.));
		// メインウィンドウのファイル一覧更新チェック確認間隔ミリ秒[ミリ秒]
		this.getSpinner_mainWindowFileWatchInterval().setSelection(c.getMainWindowFileWatchInterval());
		// メインウィンドウのファイル一覧更新チェック確認間隔を1秒増やす基準ファイル数[ファイル数]
		this.getSpinner_mainWindowFileWatch1SecDelayFileCount().setSelection(c.getMainWindowFileWatch1SecDelayFileCount() / 1000);

		// 読み取り可のチェックボックスを表示しないならON、表示するならOFF
		this.getCheck_propertyDialogHideReadableCheckBox().setSelection(c.isPropertyDialogHideReadableCheckBox());
		// 実行可のチェックボックスを表示しないならON、表示するならOFF
		this.getCheck_propertyDialogHideExecuteCheckBox().setSelection(c.isPropertyDialogHideExecuteCheckBox());
		// メッセージボックスのメッセージの先頭と末尾に改行を入れるならON、入れないならOFF
		this.getCheck_msgboxHeadTailCR().setSelection(c.isMsgboxHeadTailCR());
		// プログレス(進捗表示)ダイアログの画面幅をどれだけ広げるか。長いファイル名の場合、調整する。
		this.getSpinner_progressMonitorDialogPlusWidth().setSelection(c.getProgressMonitorDialogPlusWidth());// プログレスモニタの大きさ
	}

	/**
	 * ダイアログのデータを外部データへ格納する<br>
	 * (具象クラスで必要がなければ実装しなくて良い)<br>
	 */
	@Override
	public void updateDataFromDialog() {
		// Reverses each conversion made on load: percent is divided by 100, so 29 saves 0.29, and
		// the thousands count is multiplied by 1000, so a stored 2500 that showed as 2 is saved
		// back as 2000. Every widget is written on each call, whether or not the user changed it,
		// and the getters must already hold widgets from createContents.
		Log.start();
		// The same Config instance the load read from is changed in place, so the new values are
		// in it as soon as this returns.
		Config c = ConfigDialog.getConfig(); // コンフィグを書き出す

		// ファイル情報読み込みで読み込むミリ秒
		c.setFileInfoReadBackgroundWorkTime(this.getSpinner_fileInfoReadBackgroundWorkTime().getSelection());
		// ファイル情報読み込みでスリープさせるミリ秒
		c.setFileInfoReadBackgroundSleepTime(this.getSpinner_fileInfoReadBackgroundSleepTime().getSelection());
		// ファイル情報を読もうとする制限時間
		c.setFileInfoReadInitializeTryTime(this.getSpinner_fileInfoReadInitializeTryTime().getSelection());
		// ファイル情報読み取りの試みで読み取り結果が残ったアイテムの率
		c.setFileInfoReadInitializeTryItemRatio((double) this.getSpinner_fileInfoReadInitializeTryItemRatio().getSelection() / 100.);
		// メインウィンドウのファイル一覧更新チェック確認間隔ミリ秒[ミリ秒]
		c.setMainWindowFileWatchInterval(this.getSpinner_mainWindowFileWatchInterval().getSelection());
		// メインウィンドウのファイル一覧更新チェック確認間隔を1秒増やす基準ファイル数[ファイル数]
		c.setMainWindowFileWatch1SecDelayFileCount(this.getSpinner_mainWindowFileWatch1SecDelayFileCount().getSelection() * 1000);

		// 読み取り可のチェックボックスを表示しないならON、表示するならOFF
		c.setPropertyDialogHideReadableCheckBox(this.getCheck_propertyDialogHideReadableCheckBox().getSelection());
		// 実行可のチェックボックスを表示しないならON、表示するならOFF
		c.setPropertyDialogHideExecuteCheckBox(this.getCheck_propertyDialogHideExecuteCheckBox().getSelection());
		// メッセージボックスのメッセージの先頭と末尾に改行を入れるならON、入れないならOFF
		c.setMsgboxHeadTailCR(this.getCheck_msgboxHeadTailCR().getSelection());
		// プログレス(進捗表示)ダイアログの画面幅をどれだけ広げるか。長いファイル名の場合、調整する。
		c.setProgressMonitorDialogPlusWidth(this.getSpinner_progressMonitorDialogPlusWidth().getSelection());// プログレスモニタの大きさ
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	@Override
	protected Control createContents(Composite parent) {

		// Only setMaximum on the watch, work, sleep and try-time spinners widens a range. The other
		// spinners keep SWT's 0 to 100. A stored ratio or width value above 100 is clamped on load
		// and saved back clamped.
		Composite parentComposite = new Composite(parent, SWT.NULL);
		// One column stacks each group and the check box below the previous one.
		parentComposite.setLayout(new GridLayout(1, false));

		{
			// Each brace block scopes its own Label and Composite locals, so names such as l and c
			// can be reused per section.
			Group fileInfoReadBackgroundGroup = new Group(parentComposite, SWT.NONE);
			fileInfoReadBackgroundGroup.setLayout(new GridLayout(1, false));
			Label fileInfoReadBackgroundLabel = new Label(fileInfoReadBackgroundGroup, SWT.NONE);
			fileInfoReadBackgroundLabel.setText("バックグラウンドでファイル情報(日付やサイズ)を読み込むタイミング");
			{
				Composite c = new Composite(fileInfoReadBackgroundGroup, SWT.NONE);// ファイル情報読み込み設定
				// Four columns let the work spinner, its label, the sleep spinner and its label
				// sit on one row.
				c.setLayout(new GridLayout(4, false));
				spinner_fileInfoReadBackgroundWorkTime = new Spinner(c, SWT.BORDER);
				spinner_fileInfoReadBackgroundWorkTime.setMaximum(10000);// 最大1万ミリ秒 (既定値は100)
				Label l = new Label(c, SWT.NONE);
				l.setText("ミリ秒読んで、");

				spinner_fileInfoReadBackgroundSleepTime = new Spinner(c, SWT.BORDER);
				spinner_fileInfoReadBackgroundSleepTime.setMaximum(10000);// 最大1万ミリ秒 (既定値は10)
				l = new Label(c, SWT.NONE);
				l.setText("ミリ秒スリープする、を繰り返す");
			}

			Label fileInfoReadBackgroundLabel2 = new Label(fileInfoReadBackgroundGroup, SWT.NONE);
			fileInfoReadBackgroundLabel2.setText("(連続して読みすぎると、画面の動作がにぶくなります)");
		}

		{
			Group fileInfoReadInitializeGroup = new Group(parentComposite, SWT.NONE);
			fileInfoReadInitializeGroup.setLayout(new GridLayout(1, false));
			Label fileInfoReadInitializeLabel = new Label(fileInfoReadInitializeGroup, SWT.NONE);
			// The newline splits the heading over two lines.
			fileInfoReadInitializeLabel.setText("ファイルサイズや更新日時でソートしようとしたときに、\n" + "ファイル情報を取得する制限時間");
			{
				Composite c = new Composite(fileInfoReadInitializeGroup, SWT.NONE);// ファイル情報読み込み設定
				c.setLayout(new GridLayout(4, false));
				spinner_fileInfoReadInitializeTryTime = new Spinner(c, SWT.BORDER);
				spinner_fileInfoReadInitializeTryTime.setMaximum(10000);// 最大1万ミリ秒 (既定値は500)
				Label l = new Label(c, SWT.NONE);
				l.setText("ミリ秒の間読み込んでみて");

				// No maximum is set, so the default top of 100 matches a full percent.
				spinner_fileInfoReadInitializeTryItemRatio = new Spinner(c, SWT.BORDER);
				l = new Label(c, SWT.NONE);
				l.setText("％しか読めなかったら、");
			}

			Label l = new Label(fileInfoReadInitializeGroup, SWT.NONE);
			l.setText("そのまま続けてもいいか確認画面を出す");
		}

		{
			Group mainWindowFileWatchGroup = new Group(parentComposite, SWT.NONE);
			mainWindowFileWatchGroup.setLayout(new GridLayout(1, false));
			{
				Composite c = new Composite(mainWindowFileWatchGroup, SWT.NONE);
				c.setLayout(new GridLayout(2, false));
				// The assignment through this stores the same field as the other sections; only
				// the style differs.
				this.spinner_mainWindowFileWatchInterval = new Spinner(c, SWT.BORDER);// ファイルの監視間隔の設定
				this.spinner_mainWindowFileWatchInterval.setMaximum(10000);// 最大1万ミリ秒 = 10秒
				Label l = new Label(c, SWT.NONE);
				l.setText("ミリ秒毎に、ファイルの追加や削除があったかどうかを監視する");
			}
			{
				Composite c = new Composite(mainWindowFileWatchGroup, SWT.NONE);
				// Three columns put the leading label, the spinner and the trailing label on one
				// row so they read as one sentence.
				c.setLayout(new GridLayout(3, false));
				Label l = new Label(c, SWT.NONE);
				l.setText("ただし、ディレクトリ内に");
				this.spinner_mainWindowFileWatch1SecDelayFileCount = new Spinner(c, SWT.BORDER);// 監視時間を1秒伸ばす基準ファイル数の設定
				// The top value of 10000 thousands is saved as 10,000,000 files, which still fits
				// in an int.
				this.spinner_mainWindowFileWatch1SecDelayFileCount.setMaximum(10000);// 最大1万×1000ファイル
				l = new Label(c, SWT.NONE);
				l.setText("×1000ファイルある毎に、監視時間を1秒伸ばす");
			}
			Label l = new Label(mainWindowFileWatchGroup, SWT.NONE);
			// The indent of 5 pixels shifts this note right of the group's other rows.
			GridData gd_lblNewLabel_7 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblNewLabel_7.horizontalIndent = 5;
			l.setLayoutData(gd_lblNewLabel_7);
			l.setText("(たくさんのファイルがあるとCPUに負荷がかかります)");
		}

		{
			Group propertyDialogGroup = new Group(parentComposite, SWT.NONE);
			propertyDialogGroup.setLayout(new GridLayout(1, false));
			Label propertyDialogLabel = new Label(propertyDialogGroup, SWT.NONE);
			propertyDialogLabel.setText("ファイルプロパティダイアログにおいて、");
			{
				Composite c = new Composite(propertyDialogGroup, SWT.NONE);// プロパティダイアログ
				// A horizontal RowLayout puts the two check boxes side by side between the lead-in
				// label and the closing label.
				c.setLayout(new RowLayout(SWT.HORIZONTAL));
				check_propertyDialogHideReadableCheckBox = new Button(c, SWT.CHECK);
				check_propertyDialogHideReadableCheckBox.setText("読み取り可");
				check_propertyDialogHideExecuteCheckBox = new Button(c, SWT.CHECK);
				check_propertyDialogHideExecuteCheckBox.setText("実行可");
			}

			Label l = new Label(propertyDialogGroup, SWT.NONE);
			l.setText("の属性を隠す(Windowsでは表示しても無意味かもしれません)");
		}

		{// メッセージボックスのメッセージの先頭と末尾に改行を入れるかどうか
			// Its newline-split text gives the box a two-line caption.
			check_msgboxHeadTailCR = new Button(parentComposite, SWT.CHECK);
			check_msgboxHeadTailCR.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			check_msgboxHeadTailCR.setText("メッセージボックスのメッセージの先頭と末尾に余白を入れる\n" + "(上下の文字が表示されない場合があるので、その時にONにする)");
		}

		{
			Group progressGroup = new Group(parentComposite, SWT.NONE);
			progressGroup.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			// Three columns hold the caption, the spinner and the unit label on one row.
			progressGroup.setLayout(new GridLayout(3, false));
			Label l = new Label(progressGroup, SWT.NONE);
			l.setText("プログレス(進捗表示)ダイアログの画面幅を少し広げる");
			// Unlike the timing spinners, no maximum is set, so the width can only be raised by up
			// to 100 pixels.
			spinner_progressMonitorDialogPlusWidth = new Spinner(progressGroup, SWT.BORDER);
			l = new Label(progressGroup, SWT.NONE);
			l.setText("ピクセル");
			l = new Label(progressGroup, SWT.NONE);
			// Spanning all three columns gives the note a full row below the spinner.
			l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			l.setText("プログレスダイアログの画面サイズは変更できないので、\nファイル名が表示できない時にこの値を調整してください");
		}
		// The caller receives the outer composite as the page's content, and every field above is
		// now non-null.
		return parentComposite;
	}

	// ファイル情報読み込みで読み込むミリ秒
	private Spinner getSpinner_fileInfoReadBackgroundWorkTime() {
		// Each getter returns its field unchanged, which is null until createContents has run.
		return spinner_fileInfoReadBackgroundWorkTime;
	}

	// ファイル情報読み込みでスリープさせるミリ秒
	private Spinner getSpinner_fileInfoReadBackgroundSleepTime() {
		return spinner_fileInfoReadBackgroundSleepTime;
	}

	// ファイル情報を読もうとする制限時間
	private Spinner getSpinner_fileInfoReadInitializeTryTime() {
		return spinner_fileInfoReadInitializeTryTime;
	}

	// ファイル情報読み取りの試みで読み取り結果が残ったアイテムの率
	private Spinner getSpinner_fileInfoReadInitializeTryItemRatio() {
		return spinner_fileInfoReadInitializeTryItemRatio;
	}

	// メインウィンドウのファイル一覧更新チェック確認間隔ミリ秒[ミリ秒]
	private Spinner getSpinner_mainWindowFileWatchInterval() {
		return spinner_mainWindowFileWatchInterval;
	}

	// メインウィンドウのファイル一覧更新チェック確認間隔を1秒増やす基準ファイル数[ファイル数]
	private Spinner getSpinner_mainWindowFileWatch1SecDelayFileCount() {
		return spinner_mainWindowFileWatch1SecDelayFileCount;
	}

	// 読み取り可のチェックボックスを表示しないならON、表示するならOFF
	private Button getCheck_propertyDialogHideReadableCheckBox() {
		return check_propertyDialogHideReadableCheckBox;
	}

	// 実行可のチェックボックスを表示しないならON、表示するならOFF
	private Button getCheck_propertyDialogHideExecuteCheckBox() {
		return check_propertyDialogHideExecuteCheckBox;
	}

	// メッセージボックスのメッセージの先頭と末尾に改行を入れるならON、入れないならOFF
	private Button getCheck_msgboxHeadTailCR() {
		return check_msgboxHeadTailCR;
	}

	// プログレス(進捗表示)ダイアログの画面幅をどれだけ広げるか
	private Spinner getSpinner_progressMonitorDialogPlusWidth() {
		// Used by both the load and the save path, like the other getters.
		return spinner_progressMonitorDialogPlusWidth;
	}

}
