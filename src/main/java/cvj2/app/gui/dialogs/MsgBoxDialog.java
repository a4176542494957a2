/*
 * Shows a message box with any number of caller-named buttons, an optional system icon, and a copy
 * to clipboard on Ctrl+C. Callers must use showMessage rather than open. showMessage stores the
 * texts, blocks in the JFace open, and returns the index of the pressed button, or -1 if none was
 * pressed. Button ids are offset by BUTTON_ID_SHIFT so that the ids map back to indexes. Buttons,
 * title, icon and message are wired up on the first resize.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.Main;
import cvj2.gui.swt.util.SWTUtil;
import cvj2.util.Log;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class MsgBoxDialog extends Dialog {
	/**
	 * Button i gets id 100 + i, and buttonPressed subtracts 100, so the return value is the plain
	 * index.
	 */
	private final int BUTTON_ID_SHIFT = 100;	// ボタンIDと戻り値の関係を分離させるための値
	
	private CLabel text_message;
	private Composite container;
	private CLabel label_icon;

	private boolean initialized = false;

	// 呼び出し側からの設定
	private String[] buttonNames;
	private char[] shortcutChars;
	private int defaultButtonIndex;
	private String title;
	private int icon;
	private String dispMessage;
	/** クリップボード用に設定された文字列 */
	private String innerMessage;
	/** ダイアログの返り値。
	 * ボタンの戻り値を保持する。 */
	private int returnCode;

	/*#########################
	 * #### コンストラクタ関連 ####
	 *#########################*/
	
	/**
	 * コンストラクタ。
	 * メッセージを表示するためにopen()の代わりにshowMessage()を呼び出すが、
	 * open()が呼ばれるとexceptionが飛ぶ。
	 * 
	 * shortcutCharsは要素の0の場合は必要ない。
	 * @param parentShell
	 * @param title
	 * @param icon
	 * @param buttonNames
	 * @param shortcutChars
	 * @param defaultButtonIndex
	 */
	public MsgBoxDialog(Shell parentShell, String title, int icon, String[] buttonNames,
			char[] shortcutChars, int defaultButtonIndex) {
		super(parentShell);
		this.setShellStyle(SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.PRIMARY_MODAL);
		
		// The shortcut array is optional, but when given it needs exactly one character per
		// button, matched by index.
		assert (shortcutChars == null || buttonNames.length == shortcutChars.length);
		
		this.title = title;
		this.icon = icon;
		this.buttonNames = buttonNames;
		this.shortcutChars = shortcutChars;
		this.defaultButtonIndex = defaultButtonIndex;
	}
	
	/*######################################
	 * #### ウィジットイベント受け取り関連 ####
	 *######################################*/
	
	private void initDialog(ControlEvent e)
	{
		if (initialized)
			return;
		initialized = true;

		// アイコン
		returnCode = -1;
		// Reset here so that a dialog closed without pressing any button, for example from the
		// window frame, returns -1; a negative icon means no icon.
		if (icon >=0) {
			getLabel_icon().setImage(getShell().getDisplay().getSystemImage(icon));
		}

		// title
		getShell().setText(title);

		// 本文
		getText_message().setText(SWTUtil.escapeControlText(dispMessage));

		// デフォルトボタンにフォーカス
		getButton(BUTTON_ID_SHIFT + defaultButtonIndex).setFocus();
		
		// ボタンのキーリスナーを登録
		for (int i = 0; i < buttonNames.length; i++) {
			// Listens on every button, because focus can sit on any of them when Ctrl+C, an arrow
			// or a shortcut key is released.
			getButton(BUTTON_ID_SHIFT + i).addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					button_keyPressed(e);
				}
			});
		}

		getContainer().layout();
		// Packing after the text is set resizes the shell to fit the message, down to the label's
		// minimum size.
		getShell().pack();
	}

	/**
	 * Ctrl+C takes priority and returns at once. Outside Windows the left and right arrows move
	 * focus between buttons. With no modifier, each shortcut character equal to the key code
	 * presses the button at the same index.
	 */
	private void button_keyPressed(KeyEvent e) {
		// 選択されたボタンが何であれCtrl+Cを押したらコピーする
		if (e.stateMask == SWT.CTRL && e.keyCode == 'c'
				&& Main.getClipboard() != null) {
			String s = getShell().getText() + "\n\n";
			s += innerMessage != null ? innerMessage : getText_message().getText();
			Main.getClipboard().setContents(new Object[] { s },
					new Transfer[] { TextTransfer.getInstance() });
			return;
		}

		// Arrow-key focus movement between buttons is added only outside Windows.
		if (! SystemUtils.IS_OS_WINDOWS) {
			// 以下、Windows以外用の機能

			// 右矢印キーで次のボタンへ移動する
			if (e.stateMask == 0 && e.keyCode == SWT.ARROW_RIGHT)
				((Control) e.widget).traverse(SWT.TRAVERSE_TAB_NEXT);

			// 左矢印キーで前のボタンへ移動する
			if (e.stateMask == 0 && e.keyCode == SWT.ARROW_LEFT)
				((Control) e.widget).traverse(SWT.TRAVERSE_TAB_PREVIOUS);
		}

		// ショートカット文字が押された場合
		if (e.stateMask != 0)
			return;
		// Shortcuts are ignored with any modifier held or when no shortcut array was given.
		if (shortcutChars == null)
			return;
		for (int i = 0; i < shortcutChars.length; i++) {
			// A button whose shortcut equals the released key code is pressed through
			// buttonPressed, which closes the dialog.
			if (shortcutChars[i] == e.keyCode) {
				buttonPressed(BUTTON_ID_SHIFT + i);
			}
		}
	}

	/**
	 * テキストにマウスを合わせたときツールチップテキストを自動設定
	 * @param e
	 */
	protected void text_message_mouseMove(MouseEvent e) {
		// Fills the tooltip with the full message only once, so the text can still be read if the
		// label cannot show it all.
		if (getText_message().getToolTipText() == null
				|| getText_message().getToolTipText().length() == 0) {
			getText_message().setToolTipText(dispMessage);
		}
	}

	/*#########################
	 * #### open/show関連 ####
	 *#########################*/
	
	/**
	 * 代わりにshowMessage()を呼び出す必要がある
	 */
	@Override
	public int open() {
		// Blocks the plain JFace entry point, because it would skip setting the message texts that
		// showMessage stores.
		throw new RuntimeException();
	}
	
	public int showMessage(String dispMsg, String innerMsg) {
		dispMessage = dispMsg;
		this.innerMessage = innerMsg;

		// Blocks until the dialog closes, because JFace dialogs block on open; returnCode has been
		// set by then.
		super.open();

		return returnCode;
	}

	/*######################################
	 * #### ダイアログ表示後のイベント受け取り関連 (他)####
	 *######################################*/

	@Override
	protected void buttonPressed(int buttonId) {
		Log.ut_start(buttonId);
		// A button id of 102 yields return value 2, the index of the third button.
		returnCode = buttonId - BUTTON_ID_SHIFT;	// ボタンIDと戻り値の関係を分離させるためずらす

		close();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Icon, title, message, focus and key listeners are applied on the first resize, once the
		// buttons exist.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initDialog(e);
			}
		});
		container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;

		label_icon = new CLabel(container, SWT.NONE);
		label_icon.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_icon.setText(" ");

		text_message = new CLabel(container, SWT.BORDER);
		text_message.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				text_message_mouseMove(e);
			}
		});
		text_message.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridData gd_text_message = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		
		// These minimums keep the message area at least 300×70 when the shell is packed.
		gd_text_message.minimumHeight = 70;
		gd_text_message.minimumWidth = 300;
		text_message.setLayoutData(gd_text_message);

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		for (int i = 0; i < buttonNames.length; i++) {
			// No button is made the JFace default; initDialog puts focus on defaultButtonIndex,
			// which must be a valid button index.
			createButton(parent, BUTTON_ID_SHIFT + i, buttonNames[i], false);
		}
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(500, 200);
	}
	
	/*####################################
	 * #### スタンダードなsetter/getter ####
	 *####################################*/

	private CLabel getText_message() {
		return text_message;
	}
	private Composite getContainer() {
		return container;
	}
	private CLabel getLabel_icon() {
		return label_icon;
	}
}
