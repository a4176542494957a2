/*
 * Modal dialog that edits one LaunchProgram: its name, the largest number of selected files it
 * accepts, whether to confirm before launching, and its command lines. The widgets are built in
 * createDialogArea and filled from prog by initializeDialog, which runs on the first resize of the
 * parent. okPressed checks that the name and command are not blank, writes the trimmed values into
 * the same prog object, and closes; getProg returns that object. Cancel leaves prog untouched.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config.LaunchProgram;
import cvj2.app.gui.util.MsgBox;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class LaunchProgramDialog extends Dialog {

	//
	// フィールド

	/** コントロール群の初期化が終わったらtrue */
	private boolean initialized = false;

	private Text text_name;
	private Text text_cmdarray;
	private Spinner spinner_maxFileArgs;
	private Button check_button;
	/**
	 * Help text under the command box; its text is set in initializeDialog.
	 */
	private Label label_cmdArray;

	/**
	 * The object being edited; okPressed changes it in place.
	 */
	private LaunchProgram prog;


	//
	// コンストラクタ

	/**
	 * コンストラクタ。<br>
	 * Create the dialog.
	 * @param parentShell 親シェル
	 * @param prog プログラム
	 */
	public LaunchProgramDialog (Shell parentShell, LaunchProgram prog) {
		super(parentShell);
		// Resizable and application modal, so the caller's open() blocks until the dialog closes.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);

		this.prog = prog;
	}


	//
	// アクセッサ

	/** @return プログラム */
	public LaunchProgram getProg() {
		// Returns the instance given to the constructor, holding the new values if OK was pressed.
		return prog;
	}

	//
	// 内部メソッド

	/**
	 * ダイアログを初期化する。
	 * @param e イベントデータ
	 */
	private void initializeDialog (ControlEvent e) {

		// Resize events repeat; the flag loads values from prog only once so later resizes do not
		// overwrite what the user typed.
		if (initialized) {
			return;
		}
		initialized = true;

		getShell().setText("外部起動プログラム設定");


		getText_name().setText(prog.getName());
		getSpinner_maxFileArgs().setSelection(prog.getMaxFileArgs());
		getCheck_button().setSelection(prog.isConfirm());
		getText_cmdarray().setText(prog.getCmdarray());

		getLabel_cmdArray().setText(
				"起動引数を改行で区切って入力してください"
			+ "\n${selected_files}は、画面で選択されたファイル群に置き換えられます"
			+ "\n${current_dir}は、カレントディレクトリに置き換えられます");

		// Re-lays out the shell because the help label has grown to three lines.
		getShell().layout();
	}


	//
	// イベントリスナ


	@Override
	protected void okPressed() {

		// A name that is blank after trimming keeps the dialog open.
		if (getText_name().getText().trim().length() == 0) {
			MsgBox.info("確認", "名前を入力してください");
			return;
		}
		if (getText_cmdarray().getText().trim().length() == 0) {
			MsgBox.info("確認", "コマンドを入力してください");
			return;
		}

		// Values are trimmed before storing; a spinner value of -1 means no limit, as the label
		// beside it says.
		prog.setName(getText_name().getText().trim());
		prog.setMaxFileArgs(getSpinner_maxFileArgs().getSelection());
		prog.setConfirm(getCheck_button().getSelection());
		prog.setCmdarray(getText_cmdarray().getText().trim());

		// Only reached when both checks pass; the parent closes the dialog with the OK return
		// code.
		super.okPressed();
	}


	//
	// オブジェクトの構築

	/**
	 * オブジェクトの構築。<br>
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// Registered before the widgets exist; the first resize comes after they are created, so
		// initializeDialog can fill them.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initializeDialog(e);
			}
		});

		Composite container = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite.setLayout(new GridLayout(2, false));

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("名前");

		text_name = new Text(composite, SWT.BORDER);
		text_name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite composite_1 = new Composite(container, SWT.NONE);
		composite_1.setLayout(new GridLayout(3, false));

		Label lblNewLabel_1 = new Label(composite_1, SWT.NONE);
		lblNewLabel_1.setText("選択ファイルの最大数");

		spinner_maxFileArgs = new Spinner(composite_1, SWT.BORDER);
		// Allows -1 for "no limit"; the maximum is left at the Spinner default.
		spinner_maxFileArgs.setMinimum(-1);

		Label lblNewLabel_2 = new Label(composite_1, SWT.NONE);
		lblNewLabel_2.setText("(-1 は制限なし)");

		Composite composite_2 = new Composite(container, SWT.NONE);
		composite_2.setLayout(new GridLayout(1, false));

		check_button = new Button(composite_2, SWT.CHECK);
		check_button.setText("起動時にメッセージボックスを表示して確認する");

		text_cmdarray = new Text(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI);
		// The command box takes all remaining space and grows with the dialog.
		text_cmdarray.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		label_cmdArray = new Label(container, SWT.NONE);
		label_cmdArray.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Overwritten by initializeDialog on the first resize.
		label_cmdArray.setText("New Label");

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Starting width and height in pixels.
		return new Point(497, 459);
	}

	private Text getText_name() {
		return text_name;
	}

	private Spinner getSpinner_maxFileArgs() {
		return spinner_maxFileArgs;
	}

	private Button getCheck_button() {
		return check_button;
	}

	private Text getText_cmdarray() {
		return text_cmdarray;
	}

	private Label getLabel_cmdArray() {
		return label_cmdArray;
	}
}
