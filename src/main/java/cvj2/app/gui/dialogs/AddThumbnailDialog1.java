/*
 * First step of bulk thumbnail registration. It is a modal dialog that shows the target directory
 * and asks for a search depth and whether folders, image files or both get thumbnails. On OK it
 * copies the widget values into public fields that the caller reads after the dialog returns. The
 * title, path text and focus are set on the first resize of the parent, guarded by a flag.
 */
package cvj2.app.gui.dialogs;

import cvj2.file.fs.FileInfo;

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
import org.eclipse.wb.swt.SWTResourceManager;

public class AddThumbnailDialog1 extends Dialog {

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public AddThumbnailDialog1(Shell parentShell, FileInfo dir) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL|SWT.TITLE|SWT.RESIZE);
		// dir must not be null, because initializeDialog calls getAbsolutePath on it.
		this.dir = dir;
	}

	private boolean initialized = false;
	/**
	 * ダイアログ初期化
	 * @param e
	 */
	private void initializeDialog(ControlEvent e) {
		// Resize events repeat, and this guard runs the setup only once.
		if ( initialized ) return;
		initialized = true;

		getShell().setText("サムネイル一括登録");

		getText_dir().setText(dir.getAbsolutePath());

		// The spinner gets focus because the depth is the value most often changed.
		getSpinner_dirDepth().setFocus();
	}

	private FileInfo dir;
	/**
	 * These fields are set only in okPressed. After Cancel they keep their defaults of false,
	 * false and 0.
	 */
	public boolean checkDir;
	public boolean checkFile;
	public int depth;

	/**
	 * OKボタン押下処理
	 */
	@Override
	protected void okPressed() {
		// The values are read before super.okPressed, because that call closes the dialog and
		// disposes these widgets.
		checkDir = getChkButton_dir().getSelection();
		checkFile = getChkButton_file().getSelection();
		depth = getSpinner_dirDepth().getSelection();

		super.okPressed();
	}


	/**
	 * Create the dialog area.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initializeDialog(e);
			}
		});
		Composite container = (Composite) super.createDialogArea(parent);

		text_dir = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		text_dir.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		text_dir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("このディレクトリ配下の");

		Composite composite = new Composite(container, SWT.NONE);
		// Three columns lay the label, spinner and suffix out on one line; marginHeight 0 aligns
		// the row with its neighbours.
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setText("深さ");

		spinner_dirDepth = new Spinner(composite, SWT.BORDER);
		// The hint label below gives the meaning of the values: -1 is no depth limit and 0 is this
		// directory only. The default is 1, and the maximum stays at the Spinner default.
		spinner_dirDepth.setMinimum(-1);
		spinner_dirDepth.setSelection(1);

		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setText("までの");

		chkButton_dir = new Button(container, SWT.CHECK);
		// Folders are selected by default and image files are not.
		chkButton_dir.setSelection(true);
		chkButton_dir.setText("画像ファイルを含むフォルダ (&D)");

		chkButton_file = new Button(container, SWT.CHECK);
		chkButton_file.setText("画像ファイル (&F)");

		Label lblNewLabel_1 = new Label(container, SWT.NONE);
		lblNewLabel_1.setText("のサムネイルを登録します。");

		Label lblNewLabel_4 = new Label(container, SWT.NONE);
		lblNewLabel_4.setText("  (深さ0はこのディレクトリのみ。深さ-1は制限なし)");

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// Cancel leaves the public result fields unset, so the caller should check the return code
		// of open.
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(466, 324);
	}

	private Text text_dir;
	private Button chkButton_dir;
	private Button chkButton_file;
	private Spinner spinner_dirDepth;
	private Text getText_dir() {
		return text_dir;
	}
	private Button getChkButton_dir() {
		return chkButton_dir;
	}
	private Button getChkButton_file() {
		return chkButton_file;
	}
	/**
	 * This getter is public, while the other widget getters are private.
	 */
	public Spinner getSpinner_dirDepth() {
		return spinner_dirDepth;
	}
}
