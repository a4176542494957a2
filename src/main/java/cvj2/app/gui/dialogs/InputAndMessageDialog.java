/*
 * Shows a dialog with a single-line text field and a message label. setData must be called before
 * the dialog opens, because the title, text, selection and message are applied on the first resize
 * of the dialog area. The entered text is captured only when OK is pressed, and getInputString
 * returns it afterwards.
 */
package cvj2.app.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * ダイアログにメッセージ、テキスト入力を表示する
 * @wbp.parser.entryPoint
 */
public class InputAndMessageDialog extends Dialog {

	private Text text_input;
	private Label label_message;
	private boolean initialized = false;

	// 受け取ったデータ
	private String title;
	private String input;
	private int selStart;
	private int selEnd;
	private String message;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public InputAndMessageDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Only stores the values; nothing appears until initDialog runs on the first resize.
	 */
	public void setData(String title, String input, int selStart, int selEnd, String message) {
		this.title = title;
		this.input = input;
		this.selStart = selStart;
		this.selEnd = selEnd;
		this.message = message;
	}

	private void initDialog() {
		if (initialized) {
			return;
		}
		initialized = true;

		getShell().setText(title);

		getText_input().setText(input);
		// A negative bound skips the selection, leaving the text field's default selection.
		if (selStart >= 0 && selEnd >= 0) {
			getText_input().setSelection(selStart, selEnd);
		}

		if (message != null) {
			getLabel_message().setText(message);
		}
	}

	/**
	 * [OK]ボタンを押したとき
	 */
	@Override
	protected void okPressed() {
		// テキスト入力
		input = getText_input().getText();

		// The text must be read before this call, because closing disposes the text widget.
		super.okPressed();

		// Runs after the shell is closed, so open() returns SWT.OK for OK instead of the JFace OK
		// code; Cancel still returns the JFace cancel code.
		setReturnCode(SWT.OK);
	}

	/**
	 * Until OK is pressed this still holds the initial text from setData, so after Cancel it
	 * returns the preset value.
	 */
	public String getInputString() {
		return input;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The widgets do not exist until this method finishes, so filling them waits for the first
		// resize.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initDialog();
			}
		});

		Composite container = (Composite) super.createDialogArea(parent);

		text_input = new Text(container, SWT.BORDER);
		text_input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		label_message = new Label(container, SWT.NONE);
		label_message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label_message.setText(" ");

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(492, 178);
	}

	private Text getText_input() {
		return text_input;
	}
	private Label getLabel_message() {
		return label_message;
	}
}
