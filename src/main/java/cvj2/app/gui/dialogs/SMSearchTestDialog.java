/*
 * A test dialog where the user pastes sample text and types a romaji or kana query, then sees how
 * the morphological analyzer (Sen) and Migemo each match that query. Any edit to the sample or the
 * query reruns text_modifyText. It splits the sample into words, converts the query to katakana
 * and marks the characters each engine matched in a per-character bit array. It then paints those
 * marks as yellow backgrounds and red text. Setting the title and loading the clipboard wait for
 * the first resize of the parent, and a flag keeps that setup to a single run.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.Config;
import cvj2.app.Main;
import cvj2.migemo.Migemo;
import cvj2.migemo.Sen;
import cvj2.migemo.SenString;
import cvj2.util.CnvRomaji2Kata;
import cvj2.util.Log;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * @wbp.parser.entryPoint
 */
public class SMSearchTestDialog extends CommonDialog {
	private Text text_afterAnalyze;
	private Text text_input;
	private Text text_inputKana;
	private Text text_migemoString;

	private Composite container;
	private Sen sen = new Sen(false);
	/**
	 * Built once, when the dialog is created, so the ignore-hiragana/katakana setting is read at
	 * that moment; a later config change only takes effect in a new dialog.
	 */
	private Migemo migemo =
			new Migemo(Config.get().isMigemoIgnoreHiraKata(), false);
	private StyledText text_beforeAnalyze;
	/**
	 * Resize events fire many times, so this flag limits initializeDialog to the first one.
	 */
	private boolean dialogInitialized = false;


	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public SMSearchTestDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
	}

	/**
	 * Runs from the resize listener, so every widget already exists here.
	 */
	private void initializeDialog() {
		if (dialogInitialized)
			return;
		// The flag is set before any work, so a resize that arrives during setup returns at once.
		dialogInitialized = true;

		//--- ダイアログのタイトルを設定
		getShell().setText("検索文字列判定テスト");

		//--- クリップボードテキストを取得
		Object text = Main.getClipboard().getContents(TextTransfer.getInstance());
		if (text != null) {
			// setText fires the modify listener, so clipboard text is analyzed straight away.
			text_beforeAnalyze.setText(text.toString());
			text_input.setFocus();
		}
	}

	/**
	 * ESC on a non-empty query only clears the field; doit = false stops the default traversal. On
	 * an empty field ESC is handled as usual.
	 */
	private void text_input_keyTraversed(TraverseEvent e) {
		Log.start(e);

		// ESCキー
		if (e.keyCode == SWT.ESC && text_input.getText().length() > 0) {
			text_input.setText("");
			e.doit = false;
			return;
		}
	}

	/**
	 * Both the sample field and the query field call this, so every edit recomputes everything
	 * from both current texts.
	 */
	private void text_modifyText(ModifyEvent e) {
		String text = text_beforeAnalyze.getText();

		// Truncating calls setText, which fires this listener again on the shortened text, so
		// returning here avoids analyzing twice.
		if (text.length() > text_beforeAnalyze.getTextLimit()) {
			// 文字数が上限値を超えた
			text_beforeAnalyze.setText(text.substring(0, text_beforeAnalyze.getTextLimit()));
			return;
		}

		// 解析
		SenString ss = sen.analyze(text);
		text_afterAnalyze.setText(ss.toSimpleString("/"));

		// カナに変換
		String katakana = CnvRomaji2Kata.cnv(text_input.getText());
		text_inputKana.setText(katakana);

		// One int per sample character, holding FIND_SEN and/or FIND_MIGEMO bits; positions with
		// no match stay zero.
		int[] analyzedList = new int[text.length()];
		int i;

		// 解析で見つかったのと一致する入力カナを探す
		for (i = 0; i < ss.getElementSize(); i++) {
			int[] find = ss.find(katakana, i);
			if (find == null)
				break;
			setBits(analyzedList, FIND_SEN, find[0], find[1]);
		}

		// Migemo文字列を検索
		migemo.setInputRomaji(text_input.getText());
		text_migemoString.setText(migemo.getMigemoStr());

		int[] find = null;
		// The next search starts at i + find[1], because find is relative to text.substring(i),
		// and at least one character on, so an empty match still makes progress. The update runs
		// only after a non-null match, so a null find never reaches find[1].
		for (i = 0; i < analyzedList.length; i += Math.max(find[1], 1)) {
			// Migemoで一致する文字列を探す
			find = migemo.foundIn(text.substring(i));
			if (find == null)
				break;
			// Offsets are relative to the substring, so they are shifted by i. For example, i = 5
			// and find = {2, 4} mark characters 7 and 8, and the next search starts at 9.
			setBits(analyzedList, FIND_MIGEMO, i+find[0], i+find[1]);
		}

		// Clears every earlier style first; otherwise highlights from a previous query would stay.
		text_beforeAnalyze.setStyleRange(null);
		for (i = 0; i < analyzedList.length; i++) {
			int bits = analyzedList[i];
			// Each marked character gets its own one-character range, and it can carry both the
			// yellow background and the red foreground.
			if (bits != 0) {
				StyleRange style = new StyleRange();
				style.start = i;
				style.length = 1;
				if ((bits & FIND_SEN) != 0)
					style.background = SWTResourceManager.getColor(SWT.COLOR_YELLOW);
				if ((bits & FIND_MIGEMO) != 0)
					style.foreground = SWTResourceManager.getColor(SWT.COLOR_RED);
				text_beforeAnalyze.setStyleRange(style);
			}
		}
	}

	/**
	 * The two bits are distinct, so one array element can record both engines at once.
	 */
	private static final int FIND_SEN = 1;
	private static final int FIND_MIGEMO = 2;
	/**
	 * Marks the half-open range [start, end); when start equals end, nothing is marked.
	 */
	private void setBits(int[] analyzedList, int mask, int start, int end) {
		for (int i = start; i < end; i++)
			analyzedList[i] |= mask;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The listener is registered before any widgets exist, and it only fires once layout has
		// sized them.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initializeDialog();
			}
		});
		container = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(5, false);
		gl_composite.marginHeight = 0;
		gl_composite.horizontalSpacing = 0;
		composite.setLayout(gl_composite);
		new Label(composite, SWT.NONE);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("検索対象の文章を入力 or 貼り付けしてください ( ");

		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		lblNewLabel_3.setText(" 形態素解析で一致した文字列 ");

		Label lblNewLabel_5 = new Label(composite, SWT.NONE);
		lblNewLabel_5.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblNewLabel_5.setText(" Migemoで一致した文字列 ");

		Label lblNewLabel_7 = new Label(composite, SWT.NONE);
		lblNewLabel_7.setText(" )");

		text_beforeAnalyze = new StyledText(container, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// The same limit is enforced again in text_modifyText, which truncates any longer text.
		text_beforeAnalyze.setTextLimit(1024);
		text_beforeAnalyze.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				text_modifyText(e);
			}
		});
		GridData gd_text_beforeAnalyze = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_text_beforeAnalyze.heightHint = 20;
		text_beforeAnalyze.setLayoutData(gd_text_beforeAnalyze);

		Label lblNewLabel_1 = new Label(container, SWT.NONE);
		lblNewLabel_1.setText("形態素解析した結果 ('/': 単語区切り、'[]': 複数の読み)");

		text_afterAnalyze = new Text(container, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL | SWT.MULTI);
		text_afterAnalyze.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridData gd_text_afterAnalyze = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_text_afterAnalyze.heightHint = 20;
		text_afterAnalyze.setLayoutData(gd_text_afterAnalyze);

		Label lblNewLabel_2 = new Label(container, SWT.NONE);
		lblNewLabel_2.setText("検索文字列をキーボード入力してください (ローマ字 あるいは、カナ入力)\n* 形態素解析で検索する場合は大文字小文字の区別はありません\n* Migemoで検索する場合は単語の区切りを大文字にしてください (例: '鳥山明の' -> 'toriyamaAkiraNo')");

		text_input = new Text(container, SWT.BORDER);
		text_input.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				text_input_keyTraversed(e);
			}
		});
		text_input.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				text_modifyText(e);
			}
		});
		text_input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_4 = new Label(container, SWT.NONE);
		lblNewLabel_4.setText("形態素解析した結果に対して検索する文字列");

		text_inputKana = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		text_inputKana.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		text_inputKana.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_6 = new Label(container, SWT.NONE);
		lblNewLabel_6.setText("検索対象の文章に対して検索するMigemo正規表現");

		text_migemoString = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		text_migemoString.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		text_migemoString.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Tab moves only between the two editable fields and skips the read-only outputs.
		container.setTabList(new Control[]{text_beforeAnalyze, text_input});

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and the default one.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(737, 565);
	}

}
