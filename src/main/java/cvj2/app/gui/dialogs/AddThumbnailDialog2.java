/*
 * The dialog's life is tied to an AddThumbnailThread. The constructor creates the thread and
 * create starts it. From the first resize, updateMessage reads the thread's volatile counters and
 * current paths and reschedules itself every 100 ms on the display until the shell is disposed.
 * Disposal happens when the user presses Cancel or when the thread closes the dialog. Either way,
 * finishExec cancels and joins the thread and rebuilds the summary, which getResultMessage returns
 * after the dialog has gone.
 */
package cvj2.app.gui.dialogs;

import cvj2.file.fs.FileInfo;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog for bulk thumbnail registration. The worker starts once the window exists, so
 * that it can close the dialog when it finishes.
 */
public class AddThumbnailDialog2 extends CommonDialog {

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public AddThumbnailDialog2(Shell parentShell, FileInfo dir, boolean checkDir, boolean checkFile, int depth) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL|SWT.TITLE|SWT.RESIZE);

		// The thread is only built here; create starts it.
		thread = new AddThumbnailThread(this, dir, checkDir, checkFile, depth);
	}

	@Override
	public void create() {
		super.create();
		thread.start();
	}

	private boolean initialized = false;
	/**
	 * ダイアログ初期化
	 * @param e
	 */
	protected void initializeDialog(ControlEvent e) {
		if ( initialized ) {
			return;
		}
		initialized = true;

		getShell().setText("サムネイル一括登録中");

		// This first call starts the 100 ms polling loop, and every later call comes from the
		// timer.
		updateMessage();
	}

	private AddThumbnailThread thread;

	/**
	 * ウィンドウ破棄時処理
	 * @param e
	 */
	void finishExec(DisposeEvent e) {
		// cancel sets the flag and interrupts the thread, and join blocks this UI thread until run
		// returns. The worker checks the flag at least every 100 ms while it waits in load. When
		// the thread itself closed the dialog, run is ending or has ended, so join returns
		// quickly.
		thread.cancel();
		try {
			thread.join();
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}

		// The counters are final after the join. This call refreshes resultMessage and then
		// returns at the disposal check, so no further timer is scheduled.
		updateMessage();
	}

	/**
	 * サムネイル登録のメッセージ更新
	 */
	public void updateMessage() {

		// The summary is built before the shell check so that it still updates after disposal,
		// when only getResultMessage can report it.
		resultMessage = ""
			+ "ディレクトリ数: " + (thread.dirCount) + "\n"
			+ "画像ファイル数: " + (thread.imageFileCount) + "\n"
			+ "画像以外のファイル数: " + (thread.fileCount) + "\n"
			+ "\n"
			+ "既に登録されていたディレクトリサムネイル数: " + (thread.oldDirThumbnailCount) + "\n"
			+ "既に登録されていた画像ファイルサムネイル数: " + (thread.oldImageThumbnailFileCount) + "\n"
			+ "\n"
			+ "新たに登録されたディレクトリサムネイル数: " + (thread.addDirThumbnailCount) + "\n"
			+ "新たに登録された画像ファイルサムネイル数: " + (thread.addImageThumbnailFileCount)
		;

		// Stops the polling loop once the shell is gone, and also before it exists.
		if ( (getShell() == null) || getShell().isDisposed() ) {
			return;
		}

		String msg =
			"検索中: " + thread.currentFind + "\n"
			+ "登録中: " + thread.currentLoad + "\n"
			+ "\n"
			+ resultMessage
		;

		getLabel_message().setText(msg);

		// The method reschedules itself, giving a refresh about every 100 ms until the shell is
		// disposed.
		getShell().getDisplay().timerExec(100, new Runnable() {
			public void run() {
				updateMessage();
			}
		});
	}

	public String getResultMessage() {
		return resultMessage;
	}

	private String resultMessage;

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
		// This listener runs on disposal whichever way the dialog closes, so the worker is always
		// stopped and joined.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				finishExec(e);
			}
		});

		Composite container = (Composite) super.createDialogArea(parent);
		// A single-column layout lets the bordered message label fill the whole area.
		container.setLayout(new GridLayout(1, false));

		label_message = new Label(container, SWT.BORDER);
		label_message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// A non-empty placeholder until the first updateMessage.
		label_message.setText(" ");

		return container;
	}


	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is Cancel; pressing it closes the dialog, and the dispose listener then
		// stops the thread.
		createButton(parent, IDialogConstants.CANCEL_ID,
			IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(574, 300);
	}

	private Label label_message;
	private Label getLabel_message() {
		return label_message;
	}
}
