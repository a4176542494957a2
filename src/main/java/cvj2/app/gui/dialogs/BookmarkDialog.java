/*
 * Lets the user edit the bookmark list and choose one entry, which is returned after OK. The
 * constructor stores the element to propose. On the first resize of the dialog area, the bookmark
 * file is loaded and the edit field and mode radios are filled from that element. The element is
 * then cleared so the same field can hold the result. Add, delete and move handlers change the
 * loaded list in memory, set its focus index and rebuild the list widget through initList, which
 * keeps widget rows and list indices in step. OK saves the whole list and stores the selected
 * entry for getSelectBookmarkElm.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.gui.data.Bookmark;
import cvj2.app.gui.util.MsgBox;
import cvj2.util.Log;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * ブックマークダイアログ
 */
public class BookmarkDialog extends CommonDialog {
	private Text text_edit;
	private List list_bookmarks;
	private Bookmark bm;
	/**
	 * Holds the element passed in until initialization copies it into the widgets. Afterwards it
	 * stays null unless OK picks a row, so it also serves as the dialog's result.
	 */
	private Bookmark.Elm bmElm;
	/**
	 * Guards initializeDialog: the resize listener fires on every resize, but setup must run only
	 * once.
	 */
	private boolean initialized = false;
	private Button radio_thumbnailMode;
	private Button radio_listMode;
	private Button radio_noMode;

	public BookmarkDialog(Shell parentShell, Bookmark.Elm bmElm) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.BORDER | SWT.PRIMARY_MODAL);
		
		this.bmElm = bmElm;
	}

	/**
	 * Runs lazily from the first resize of the dialog area, so the widgets built by
	 * createDialogArea already exist when it fills them.
	 */
	private void initializeDialog(ControlEvent e) {
		if (initialized) return;
		initialized = true;
		
		Log.start();
		getShell().setText("ブックマーク編集");
		
		// Fallback value: if load throws, the assignment below never happens and the dialog opens
		// with an empty list rather than a null bm.
		this.bm = new Bookmark();
		
		try {
			this.bm = Bookmark.load();
		} catch (Exception ex) {
			Log.e(ex);
			MsgBox.error("エラー",
					"ブックマークファイルが読み込めませんでした"
					+ "\n" + ex.getMessage()
			);

		}
		
		getText_edit().setText(this.bmElm.getPath());
		
		// Any type other than NONE or LIST, such as THUMBNAIL, selects the thumbnail radio.
		if (this.bmElm.getType() == Bookmark.Elm.Type.NONE) {
			getRadio_noMode().setSelection(true);
		} else if (this.bmElm.getType() == Bookmark.Elm.Type.LIST) {
			getRadio_listMode().setSelection(true);
		} else {
			getRadio_thumbnailMode().setSelection(true);
		}
		// Cleared so that Cancel, or OK with no row selected, makes getSelectBookmarkElm return
		// null.
		this.bmElm = null;
		
		initList();
			
		getList_bookmarks().setFocus();
	}

	/**
	 * Rebuilds every row from bm, so row i always matches bm.getBookmarks().get(i). Each row is a
	 * one-character mode mark (Ｔ, Ｌ or a full-width space), then a space and the path. The stored
	 * focus is selected only when it is a valid row index; an out-of-range value leaves nothing
	 * selected.
	 */
	private void initList() {
		getList_bookmarks().removeAll();
		for (Bookmark.Elm elm : bm.getBookmarks()) {
			String type = "　";
			if (elm.getType() == Bookmark.Elm.Type.THUMBNAIL) type = "Ｔ";
			if (elm.getType() == Bookmark.Elm.Type.LIST) type = "Ｌ";
			getList_bookmarks().add(type + " " + elm.getPath());
		}
		if (bm.getFocus() >= 0 && bm.getFocus() < getList_bookmarks().getItemCount()) {
			getList_bookmarks().select(bm.getFocus());
		}
	}
	
	private void text_edit_keyTraversed(TraverseEvent e) {
		// Only a bare Enter adds an entry; Enter with a modifier keeps its normal traversal.
		if (e.stateMask == 0 && e.keyCode == SWT.CR) {
			button_add_widgetSelected(null);
			
			// エンターキーに反応してOKボタンを押さない
			e.doit = false;
		}
	}
	
	private void button_add_widgetSelected(SelectionEvent e) {
		// If no radio is selected, the type stays NONE.
		Bookmark.Elm.Type type = Bookmark.Elm.Type.NONE;
		if (getRadio_thumbnailMode().getSelection()) type = Bookmark.Elm.Type.THUMBNAIL;
		if (getRadio_listMode().getSelection()) type = Bookmark.Elm.Type.LIST;
		
		Bookmark.Elm newElm = new Bookmark.Elm(getText_edit().getText(), type);
		
		// リストで選択中のパスの次に追加
		int insert = getList_bookmarks().getSelectionIndex() + 1;
		
		// With nothing selected, getSelectionIndex gives -1, so insert is 0 and the entry goes to
		// the top; with index 2 selected, it goes in at 3. The text is used exactly as typed. The
		// new entry becomes the focus, so initList selects it.
		bm.getBookmarks().add(insert, newElm);
		bm.setFocus(insert);
		initList();
		
		getList_bookmarks().setFocus();
	}
	
	private void button_delete_widgetSelected(SelectionEvent e) {
		try {
			int focus = getList_bookmarks().getSelectionIndex();
			if (focus < 0) return;
			
			bm.getBookmarks().remove(focus);
			// After removal, focus stays on the same index, which now holds the next entry, or
			// falls back to the new last row. For example, deleting index 4 of 5 entries leaves 4
			// entries and focus 3. If the list becomes empty, focus is -1 and the stored focus is
			// left unchanged, so initList selects nothing.
			focus = Math.min(focus, bm.getBookmarks().size() - 1);
			if (focus >= 0) {
				bm.setFocus(focus);
			}
			initList();
		} finally {
			// The finally block returns keyboard focus to the list even on the early return, so
			// repeated presses and Alt+arrow keep acting on the list.
			getList_bookmarks().setFocus();
		}
	}
	
	private void button_up_widgetSelected(SelectionEvent e) {
		moveItem(-1);
	}
	
	private void button_down_widgetSelected(SelectionEvent e) {
		moveItem(+1);
	}
	
	private void list_bookmarks_keyPressed(KeyEvent e) {
		// Requires exactly Alt with no other modifier; every other key gets the list's normal
		// handling.
		if (e.stateMask != SWT.ALT) return;
		
		if (e.keyCode == SWT.ARROW_UP) {
			moveItem(-1);
		}
		if (e.keyCode == SWT.ARROW_DOWN) {
			moveItem(+1);
		}
	}
	
	/**
	 * Moves the selected entry one step, clamped to the list bounds. For example, moving index 0
	 * up gives max(0, -1) = 0, which equals focus, so nothing changes. Removing the entry and then
	 * adding it at newFocus places it at the target index, and the new index becomes the focus.
	 */
	private void moveItem(int direction) {
		try {
			int focus = getList_bookmarks().getSelectionIndex();
			if (focus < 0) return;
			
			int newFocus = focus + direction;
			newFocus = Math.max(0, newFocus);
			newFocus = Math.min(newFocus, bm.getBookmarks().size() - 1);
			
			if (focus == newFocus) return;
			
			Bookmark.Elm sel = bm.getBookmarks().get(focus);
			bm.getBookmarks().remove(focus);
			bm.getBookmarks().add(newFocus, sel);
			bm.setFocus(newFocus);
			initList();
		} finally {
			getList_bookmarks().setFocus();
		}
	}
	
	/**
	 * If saving fails, the dialog stays open because super.okPressed is never reached, and bmElm
	 * goes back to null so that a later Cancel returns nothing.
	 */
	@Override
	protected void okPressed() {
		// The selected row index maps directly into bm's list because initList keeps them in step.
		// Setting the focus makes the saved list carry that selection.
		int focus = getList_bookmarks().getSelectionIndex();
		if (focus >= 0) {
			bmElm = bm.getBookmarks().get(focus);
			bm.setFocus(focus);
		}
		
		try {
			Bookmark.save(bm);
		} catch (Exception e) {
			Log.e(e);
			MsgBox.error("エラー",
					"ブックマークファイルの保存に失敗しました"
					+ "\n" + e.getMessage()
			);
			bmElm = null;
			return;
		}
		
		// The dialog closes with OK only after a successful save.
		super.okPressed();
	}
	
	/**
	 * Returns null after Cancel, after a failed save, or after OK with no selection; otherwise it
	 * returns the element chosen on OK.
	 */
	public Bookmark.Elm getSelectBookmarkElm() {
		return bmElm;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Registered before the container is built, so the first resize after layout triggers
		// initializeDialog.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initializeDialog(e);
			}
		});
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		// The three radio buttons share composite_1, so SWT treats them as one exclusive group.
		Composite composite_1 = new Composite(container, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);
		
		radio_thumbnailMode = new Button(composite_1, SWT.RADIO);
		radio_thumbnailMode.setText("サムネイルモード(&T)");
		
		radio_listMode = new Button(composite_1, SWT.RADIO);
		radio_listMode.setText("リストモード(&L)");
		
		radio_noMode = new Button(composite_1, SWT.RADIO);
		radio_noMode.setText("モード指定なし(&N)");
		
		// A text field that stretches to fill its row, with the add button beside it.
		Composite composite_2 = new Composite(container, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite_2 = new GridLayout(2, false);
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);
		
		text_edit = new Text(composite_2, SWT.BORDER);
		text_edit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button button_add = new Button(composite_2, SWT.NONE);
		button_add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_add_widgetSelected(e);
			}
		});
		button_add.setText("追加(&A)");
		
		text_edit.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				text_edit_keyTraversed(e);
			}
		});
		
		// Only this list takes extra space in both directions, so enlarging the dialog enlarges
		// the list.
		list_bookmarks = new List(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		list_bookmarks.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				list_bookmarks_keyPressed(e);
			}
		});
		list_bookmarks.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite composite = new Composite(container, SWT.NONE);
		// Five columns: delete, a spacer label, up, down and a hint label.
		composite.setLayout(new GridLayout(5, false));
		
		Button button_delete = new Button(composite, SWT.NONE);
		button_delete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_delete_widgetSelected(e);
			}
		});
		button_delete.setText("削除(&D)");
		
		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("     ");
		
		Button button_up = new Button(composite, SWT.NONE);
		button_up.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_up_widgetSelected(e);
			}
		});
		button_up.setText("上へ ↑");
		
		Button button_down = new Button(composite, SWT.NONE);
		button_down.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_down_widgetSelected(e);
			}
		});
		button_down.setText("下へ ↓");
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setText("(リストを選択して、Alt + ↑↓ でも移動可能)");
		
		return container;
	}
	
	// OKやキャンセルボタンなど
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so Enter elsewhere presses OK; text_edit_keyTraversed prevents
		// that inside the text field.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	// 初期サイズ（コンフィグから復元する際の最小サイズにもなる）
	@Override
	protected Point getInitialSize() {
		return new Point(700, 400);
	}
	
	private Text getText_edit() {
		return text_edit;
	}
	private List getList_bookmarks() {
		return list_bookmarks;
	}
	private Button getRadio_thumbnailMode() {
		return radio_thumbnailMode;
	}
	private Button getRadio_listMode() {
		return radio_listMode;
	}
	private Button getRadio_noMode() {
		return radio_noMode;
	}
}
