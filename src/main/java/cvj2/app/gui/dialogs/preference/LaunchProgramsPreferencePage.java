/*
 * Preference page for the ordered list of external programs that can be launched.
 * updateDialogFromData copies Config's programs into the progs working list, and
 * updateDataFromDialog writes that list back as an array. The edit, add, delete and move handlers
 * each change progs, rebuild the SWT List through updateList and return focus to the list. The
 * index of a list item always equals the index of its program in progs, which every handler relies
 * on.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.app.Config.LaunchProgram;
import cvj2.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * 起動プログラムの設定
 */
public class LaunchProgramsPreferencePage extends CommonPreferencePage {


	//
	// フィールド

	private ArrayList<LaunchProgram> progs = new ArrayList<LaunchProgram>();

	/** リスト */
	private List list;

	//
	// コンストラクタ


	/**
	 * コンストラクタ。<br>
	 * Create the preference page.
	 */
	public LaunchProgramsPreferencePage() {
		setTitle("外部起動プログラム");
	}


	//
	// イベントリスナの定義


	// 編集
	private void button_edit_widgetSelected(SelectionEvent e) {

		try {
			// With nothing selected the handler does nothing except refocus the list.
			int sel = getList().getSelectionIndex();
			if (sel < 0) {
				return;
			}
			// The dialog edits this element in place on OK, so the set that follows stores the
			// same object back.
			LaunchProgramDialog dlg = new LaunchProgramDialog(getShell(), progs.get(sel));
			if (dlg.open() != Window.OK) {
				return;
			}
			progs.set(sel, dlg.getProg());

			updateList();

		} finally {
			// Runs on every exit path, including early returns and cancel.
			getList().setFocus();
		}
	}


	// 追加
	private void button_add_widgetSelected(SelectionEvent e) {
		try {
			// Defaults for a new entry: one command line per row, a limit of one selected file,
			// and confirmation on.
			LaunchProgram prog = new LaunchProgram();
			prog.setName("新規外部起動プログラム");
			prog.setCmdarray("program.exe\n-param\n${selected_files}\n${current_dir}");
			prog.setMaxFileArgs(1);
			prog.setConfirm(true);

			LaunchProgramDialog dlg = new LaunchProgramDialog(getShell(), prog);
			if (dlg.open() != Window.OK) {
				return;
			}
			// The new program is added only if the dialog was confirmed.
			progs.add(dlg.getProg());

			updateList();

			// 末尾に選択する。
			getList().setSelection(progs.size() -1);

		} finally {
			getList().setFocus();
		}
	}


	// 削除
	private void button_delete_widgetSelected(SelectionEvent e) {
		try {
			int sel = getList().getSelectionIndex();
			if (sel < 0) {
				return;
			}
			// updateList then selects the same index again, which now holds the following item.
			progs.remove(sel);

			updateList();
		} finally {
			getList().setFocus();
		}
	}


	/**
	 * リストの項目の上下移動
	 * @param moveDirection 移動方向(-1で上方向、+1で下方向)
	 */
	private void list_move (int moveDirection) {
		try {
			int sel = getList().getSelectionIndex();
			if (sel < 0) {
				return;
			}
			// Removes the item, then reinserts it at a clamped index: with 3 items, moving the
			// last one down gives 3, clamped to the size 2, so it stays last; moving the first one
			// up gives -1, clamped to 0.
			LaunchProgram p = progs.remove(sel);
			int insert = sel + moveDirection;
			insert = Math.min(insert, progs.size());
			insert = Math.max(0, insert);
			progs.add(insert, p);

			updateList();
			// updateList restored the old index, so the selection is moved to follow the item.
			getList().setSelection(insert);
		} finally {
			getList().setFocus();
		}
	}

	protected void list_keyPressed(KeyEvent e) {

		// Only Alt on its own counts; Alt with any other modifier is ignored.
		if (e.stateMask != SWT.ALT) {
			return;
		}
		if (e.keyCode == SWT.ARROW_UP) {
			list_move(-1);
		}
		if (e.keyCode == SWT.ARROW_DOWN) {
			list_move(+1);
		}
	}


	/**
	 * リストの更新
	 */
	private void updateList () {
		// Keeps the selected index across the rebuild so the same position stays selected.
		int sel = getList().getSelectionIndex();
		getList().removeAll();
		for (int i=0; i<progs.size(); i++) {
			// Items are numbered from 1, e.g. "(1) name".
			getList().add("("+(i+1)+") "+progs.get(i).getName());
		}
		if (sel >= 0) {
			getList().setSelection(sel);
		}
	}

	//
	// publicメソッド


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean validate () {

		Log.start();

		setErrorMessage(null);

		return true;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateDialogFromData (boolean forceUpdate) {

		Log.start(forceUpdate);

		// Unless forced, the page loads only once, so pending edits in progs are kept.
		if (!forceUpdate && super.initialized) {
			return;
		}
		super.initialized = true;

		Config c = ConfigDialog.getConfig();

		// データをコピーする。
		progs.clear();
		// The working list holds the references the config's array holds, in the same order.
		progs.addAll(Arrays.asList(c.getLaunchPrograms()));

		// リストの表示を更新する。
		updateList();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateDataFromDialog () {

		Log.start();

		Config c = ConfigDialog.getConfig();

		// データを登録する。
		c.setLaunchPrograms(progs.toArray(new LaunchProgram[] {}));
	}





	//
	// オブジェクトの構築


	/**
	 * オブジェクトの構築。<br>
	 * Create contents of the preference page.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		Group group_1 = new Group(composite, SWT.NONE);
		group_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		group_1.setLayout(new GridLayout(1, false));

		Label lblNewLabel_1 = new Label(group_1, SWT.NONE);
		lblNewLabel_1.setText("外部起動プログラムの登録(&P)");

		list = new List(group_1, SWT.BORDER | SWT.V_SCROLL);
		list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				list_keyPressed(e);
			}
		});
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite composite_1 = new Composite(group_1, SWT.NONE);
		// Six columns keep the five buttons and the Alt hint on one row.
		composite_1.setLayout(new GridLayout(6, false));

		Button button_edit = new Button(composite_1, SWT.NONE);
		button_edit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_edit_widgetSelected(e);
			}
		});
		button_edit.setText("編集(&E)");

		Button button_add = new Button(composite_1, SWT.NONE);
		button_add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_add_widgetSelected(e);
			}
		});
		button_add.setText("追加(&A)");

		Button button_delete = new Button(composite_1, SWT.NONE);
		button_delete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				button_delete_widgetSelected(e);
			}
		});
		button_delete.setText("削除(&D)");

		Button button_up = new Button(composite_1, SWT.NONE);
		button_up.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				list_move(-1);
			}
		});
		button_up.setText("上へ↑");

		Button button_down = new Button(composite_1, SWT.NONE);
		button_down.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				list_move(+1);
			}
		});
		button_down.setText("下へ↓");

		Label lblNewLabel_2 = new Label(composite_1, SWT.NONE);
		lblNewLabel_2.setText("(Alt + ↑↓ でも移動可能)");

		Label lblNewLabel = new Label(group_1, SWT.NONE);
		// The note says menus reflect changes only after a restart.
		lblNewLabel.setText("ここで登録したプログラムは、ショートカットキーから起動できます。"
				+ "\n※) 変更結果をメニューに反映させるには、再起動してください。");
		return composite;
	}

	private List getList() {
		return list;
	}
}
