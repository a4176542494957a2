/*
 * Shows a modal properties dialog for one file or directory: type, name, location, size,
 * modification time and read/write/execute checkboxes. Widgets are built in createDialogArea, but
 * they are filled only on the first resize of the dialog area, and that is also when a
 * FilePropertyDialogThread starts. The thread totals a directory's size in the background and
 * calls updateSize back on the UI thread. Pressing OK writes back only the permissions whose
 * checkbox differs from the file's current state. Disposing the dialog cancels the thread and
 * releases the icon image.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.Config;
import cvj2.app.gui.util.MsgBox;
import cvj2.file.fs.FileInfo;
import cvj2.file.util.FileUtil;
import cvj2.gui.swt.util.SWTUtil;
import cvj2.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FilePropertyDialog extends Dialog {
/**
 * Guards initializeDialog so that later resizes of the dialog do not refill the labels or start
 * another background thread.
 */
private boolean initialized = false;
	
	private Label lblIcon;
	private Label lblName;
	private Label lblType;
	private Label lblDir;
	private Label lblSize;
	private Label lblDate;

	private FileInfo file;
	private Image icon;
	private Label lblNewLabel_4;
	private Label lblNewLabel_5;
	private Label lblNewLabel_6;
	private Button btnCheckRead;
	private Button btnCheckWrite;
	private Button btnCheckExecute;
	private Composite composite;
	/**
	 * Created in initializeDialog and cancelled in disposeDialog; it stays null if the dialog area
	 * is disposed before its first resize.
	 */
	private FilePropertyDialogThread bgThread;
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public FilePropertyDialog(Shell parentShell, FileInfo file) {
		super(parentShell);
		// Uses a title bar and a resizable frame, and blocks input only to the parent shell.
		this.setShellStyle(SWT.TITLE | SWT.RESIZE | SWT.PRIMARY_MODAL);
		
		// Callers must not pass FileInfo.ROOT, because the location label later reads
		// file.getParent().
		assert(file != FileInfo.ROOT);
		
		this.file = file;
	}

	/**
	 * Runs from the first controlResized event, once the widgets and the Cancel button exist, and
	 * fills every field from the FileInfo. The size label first shows file.length() as final, with
	 * no counts. The background thread overwrites that text only when the path is an existing
	 * directory.
	 */
	private void initializeDialog(ControlEvent e)
	{
		if (initialized)
			return;
		initialized = true;

		Log.start(e);
		
		// Starts the scan before the labels are filled; its results still reach the label through
		// asyncExec only after this method returns.
		bgThread = new FilePropertyDialogThread(this, file.getFile());
		bgThread.start();
		
		getShell().setText(file.getName() + " のプロパティ");
		
		// 種類
		getLblType().setText( file.isDirectory() && ! file.isArchiveRoot() ? "ディレクトリ" : "ファイル");
		
		// 名前
		getLblName().setText(SWTUtil.escapeControlText(file.getName()));
		
		// 場所
		getLblDir().setText(SWTUtil.escapeControlText(file.getParent().getAbsolutePath()));

		// サイズ
		updateSize(file.length(), 0, -1, -1, true);

		// 日時
		getLblDate().setText(
				SimpleDateFormat.getDateInstance().format(new Date(file.lastModified())) +
				" " +
				SimpleDateFormat.getTimeInstance().format(new Date(file.lastModified())));
		
		// Each checkbox starts from the file's current permission; buttonPressed compares against
		// the same calls to decide what to change.
		getBtnCheckRead().setSelection(file.getFile().canRead());
		getBtnCheckWrite().setSelection(file.getFile().canWrite());
		getBtnCheckExecute().setSelection(file.getFile().canExecute());
		
		// アイコン
		String ext = FileUtil.splitBasenameExt(file.getName())[1];
		// Looks up the program associated with the extension, which is the second element returned
		// by splitBasenameExt; when no association is found, the icon stays blank and the type
		// stays as set above.
		Program p = Program.findProgram(ext);
		
		if (p != null) {
			// The Image is owned by this dialog and released in disposeDialog.
			ImageData id = p.getImageData();
			if (id != null) {
				icon = new Image(getShell().getDisplay(), id);
				getLblIcon().setImage(icon);
			}

			// When an associated program exists, its name replaces the plain file-or-directory
			// type.
			getLblType().setText(p.getName());
		}
		
		// 設定
		if (Config.get().isPropertyDialogHideReadableCheckBox()) {
			getBtnCheckRead().setVisible(false);
			// Setting exclude tells the RowLayout to give the hidden box no space, so the write
			// and execute boxes move left.
			RowData rd_btnCheckRead = new RowData(SWT.DEFAULT, SWT.DEFAULT);
			rd_btnCheckRead.exclude = true;
			getBtnCheckRead().setLayoutData(rd_btnCheckRead);
		}
		if (Config.get().isPropertyDialogHideExecuteCheckBox()) {
			getBtnCheckExecute().setVisible(false);
		}
		
		
		// タブストップ
		getButton(Window.CANCEL).setFocus();

		// レイアウト
		getShell().layout();
	}
	
	/**
	 * Builds the size text from the running totals. It is called once with finish set, then by the
	 * background thread with finish false during the scan and true at the end. A count of -1 hides
	 * that count. Returns quietly once the shell is gone, because the thread's asyncExec can still
	 * arrive after the dialog closes.
	 */
	void updateSize(long size, int failCount, int dirCount, int fileCount, boolean finish) {
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		
		// For example, a size of 1536 gives the rounded-down display size from FileUtils followed
		// by the exact byte count, grouped by the default locale.
		String s = FileUtils.byteCountToDisplaySize(size) + " ("
				+ DecimalFormat.getNumberInstance().format(size)
				+ " バイト)";

		// A negative size is the thread's signal that the scan failed, so the whole size text is
		// replaced; the markers and counts below are still appended.
		if (size < 0) {
			s = "サイズ不明";
		}

		// The trailing ellipsis marks a total that is still growing.
		if (! finish) {
			s += " …… ";
		}

		// failCount is the number of directories whose listing returned null.
		if (failCount > 0) {
			s += " (不明なディレクトリ " + failCount + ")";
		}

		if (dirCount >= 0) {
			s += " ディレクトリ: " + dirCount;
		}

		if (fileCount >= 0) {
			s += " ファイル: " + fileCount;
		}
		getLblSize().setText(s);
	}

	/**
	 * Stops the background scan so that it stops descending into directories, and frees the icon
	 * created in initializeDialog.
	 */
	private void disposeDialog(DisposeEvent e)
	{
		Log.start(e);
		if (bgThread != null) {
			bgThread.cancel();
		}
		if (icon != null) {
			icon.dispose();
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// On OK the permissions are applied before the dialog closes; any other button closes it
		// without changes.
		if (buttonId == IDialogConstants.OK_ID) {
			// 属性を変更する
			try {
				File f = file.getFile();
				// A permission is touched only when the checkbox differs from the file's current
				// state, so unchanged boxes never cause a failure.
				if (f.canRead() != getBtnCheckRead().getSelection()) {
					if (!f.setReadable(getBtnCheckRead().getSelection())) {
						throw new IOException("読み取り属性を変更できません");
					}
				}
				if (f.canWrite() != getBtnCheckWrite().getSelection()) {
					if (!f.setWritable(getBtnCheckWrite().getSelection())) {
						throw new IOException("書き込み属性を変更できません");
					}
				}
				if (f.canExecute() != getBtnCheckExecute().getSelection()) {
					if (!f.setExecutable(getBtnCheckExecute().getSelection())) {
						throw new IOException("実行属性を変更できません");
					}
				}
			} catch (IOException e) {
				// A failure stops at the first permission that could not be changed; changes
				// already applied before it stay in effect.
				MsgBox.error("属性変更失敗", e.getMessage());
				// Returning without calling super keeps the dialog open so the user can adjust the
				// boxes or cancel.
				return;
			}
		}

		super.buttonPressed(buttonId);
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Registered on the parent so cleanup runs whichever way the dialog closes.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposeDialog(e);
			}
		});
		// Filling the labels is deferred to the first resize, when the shell and buttons exist.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initializeDialog(e);
			}
		});
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Each row is caption, spacer label, value; the first row is icon, spacer, name, and the
		// separator spans all three columns.
		gridLayout.numColumns = 3;
		
		lblIcon = new Label(container, SWT.NONE);
		lblIcon.setText(" ");
		
		lblNewLabel_4 = new Label(container, SWT.NONE);
		lblNewLabel_4.setText("  ");
		
		lblName = new Label(container, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblName.setText("name");
		
		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("種類");
		new Label(container, SWT.NONE);

		lblType = new Label(container, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblType.setText(" ");

		Label lblNewLabel_1 = new Label(container, SWT.NONE);
		lblNewLabel_1.setText("場所");
		new Label(container, SWT.NONE);

		lblDir = new Label(container, SWT.NONE);
		lblDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblDir.setText("dir");

		Label lblNewLabel_2 = new Label(container, SWT.NONE);
		lblNewLabel_2.setText("サイズ");
		new Label(container, SWT.NONE);

		lblSize = new Label(container, SWT.NONE);
		lblSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSize.setText("size");

		Label lblNewLabel_3 = new Label(container, SWT.NONE);
		lblNewLabel_3.setText("日時");
		new Label(container, SWT.NONE);

		lblDate = new Label(container, SWT.NONE);
		lblDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblDate.setText("date");
		
		lblNewLabel_5 = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblNewLabel_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		lblNewLabel_5.setText("New Label");
		
		lblNewLabel_6 = new Label(container, SWT.NONE);
		lblNewLabel_6.setText("属性");
		new Label(container, SWT.NONE);
		
		// Holds the three permission checkboxes in a horizontal RowLayout, which is why hiding the
		// read box uses RowData.
		composite = new Composite(container, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		btnCheckRead = new Button(composite, SWT.CHECK);
		btnCheckRead.setText("読み取り可(&R)");
		
		btnCheckWrite = new Button(composite, SWT.CHECK);
		btnCheckWrite.setText("書き込み可(&W)");
		
		btnCheckExecute = new Button(composite, SWT.CHECK);
		btnCheckExecute.setText("実行可(&X)");

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button; Cancel is focused in initializeDialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(465, 384);
	}

	private Label getLblIcon() {
		return lblIcon;
	}
	private Label getLblName() {
		return lblName;
	}
	private Label getLblType() {
		return lblType;
	}
	private Label getLblDir() {
		return lblDir;
	}
	private Label getLblSize() {
		return lblSize;
	}
	private Label getLblDate() {
		return lblDate;
	}
	private Button getBtnCheckRead() {
		return btnCheckRead;
	}
	private Button getBtnCheckWrite() {
		return btnCheckWrite;
	}
	private Button getBtnCheckExecute() {
		return btnCheckExecute;
	}
}
