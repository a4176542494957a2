/*
 * Shows each command of the default main-window or image-view command map together with the inputs
 * currently bound to it, and lets the user rebind one command at a time. updateDialogFromData
 * loads the tableData cache from ConfigDialog's Config, and updateTable turns that cache into
 * two-column string rows for the viewer. A double-click or the edit button opens KeyEditDialog for
 * the selected row and writes its result back into the cache. updateDataFromDialog builds a new
 * CommandMapInput from the cache and stores it in Config. A table row index maps back to a command
 * only because both follow the TreeMap's sorted key order.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.command.CommandMapInput;
import cvj2.app.command.DefaultCommandMapInputCreator;
import cvj2.gui.swt.ui.input.InputCombination;
import cvj2.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * キーマップ設定
 */
public class KeyMapPreferencePage extends CommonPreferencePage {

	//
	// フィールド

	/** テーブル */
	private Table table;
	/**
	 * Viewer over the table; its input is the String[][] built by updateTable.
	 */
	private TableViewer tableViewer;

	/** テーブルの編集用キャッシュ */
	private TreeMap<Command, Set<InputCombination>> tableData = new TreeMap<Command, Set<InputCombination>>();



	/**
	 * メインウィンドウ用の設定画面の場合にtrue
	 */
	private boolean isMainWindow;

	/**
	 * テーブルのラベルプロバイダ
	 */
	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Cells show text only.
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Each element is a row {command label, inputs text} from updateTable, so the column
			// index 0 or 1 picks the cell directly.
			String[] row = (String[])element;
			return row[columnIndex];
		}
	}

	/**
	 * テーブルのコンテンツプロバイダ
	 */
	private static class ContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// The viewer input is already the row array, so it is returned as the element list;
			// any other input type would throw ClassCastException.
			return (Object[])inputElement;
		}
		@Override
		public void dispose() {
		}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}



	//
	// コンストラクタ


	/**
	 * コンストラクタ。<br>
	 * Create the preference page.
	 * @param isMainWindow	メインウィンドウ用の設定画面の場合にtrue
	 */
	public KeyMapPreferencePage (boolean isMainWindow) {
		// The same page class serves both windows, so the title tells the two pages apart.
		setTitle("入力("+(isMainWindow?"メイン画面":"画像表示画面")+")");
		this.isMainWindow = isMainWindow;
	}


	//
	// publicメソッド


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean validate () {

		Log.start();

		// Nothing on this page can be invalid, so any earlier message is cleared and validation
		// always passes.
		setErrorMessage(null);

		// 検証に成功した。
		return true;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateDialogFromData (boolean forceUpdate) {

		Log.start(forceUpdate);

		// Unless forced, the page loads only once, so edits held in tableData survive later calls.
		if (!forceUpdate && super.initialized) {
			return;
		}
		super.initialized = true;

		Config c = ConfigDialog.getConfig();

		// The default map only supplies which commands get a row; only those commands are written
		// back by getCommandMapInput.
		CommandMapInput def = (isMainWindow ?
				new DefaultCommandMapInputCreator().createMainWindowCommandMap() :
				new DefaultCommandMapInputCreator().createViewWindowCommandMap());


		CommandMapInput cmdMap = (isMainWindow ? c.getCmdMapMain() : c.getCmdMapView());

		// デフォルトコマンドの一覧を元に、データを作成する。
		// テーブルキャッシュをクリアする。
		tableData.clear();
		for (Command cmd : def.getAllCommands()) {
			// Stores, per command, the inputs the current configuration binds to it.
			tableData.put(cmd, cmdMap.reverseFindInputs(cmd));
		}


		// テーブルを更新する。
		updateTable();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateDataFromDialog () {

		Log.start();

		Config c = ConfigDialog.getConfig();

		if (isMainWindow) {
		 // The whole map for this window is replaced with one rebuilt from the cache.
		 c.setCmdMapMain(getCommandMapInput());
		} else {
		 c.setCmdMapView(getCommandMapInput());
		}
	}


	/**
	 * テーブルデータに基づく入力を取得する。
	 * @return テーブルデータに基づく入力
	 */
	private CommandMapInput getCommandMapInput () {

		// Adds every (input, command) pair from the cache; a command with no inputs adds nothing.
		CommandMapInput cmds = new CommandMapInput();
		for (Command cmd : tableData.keySet()) {
			for (InputCombination i : tableData.get(cmd)) {
				cmds.addCommandInput(i, cmd);
			}
		}

		return cmds;
	}


	/**
	 * テーブルを更新する。
	 */
	private void updateTable () {

		// テーブルを更新する。

		ArrayList<String[]> rows = new ArrayList<String[]>();
		// Iterates in TreeMap order, the same order table_mouseDoubleClick uses to turn a row
		// index back into a command.
		for (Command cmd : tableData.keySet()) {
			StringBuilder s = new StringBuilder();
			for (InputCombination i : tableData.get(cmd)) {
				// Inputs after the first are put on new lines; on Windows " / " is added too, so
				// inputs A and B give "A\n / B" there and "A\nB" elsewhere.
				if (s.length() != 0) {
					s.append("\n");
					if (SystemUtils.IS_OS_WINDOWS) {
						s.append(" / ");
					}
				}
				// Uses InputCombination's string form as the displayed text.
				s.append(i);
			}
			rows.add(new String[] {
					cmd.getGroup() + " - " + cmd.getName(),
					s.toString()});
		}
		// Replaces the viewer's whole input, so rows always match the cache.
		getTableViewer().setInput(rows.toArray(new String[][] {}));
	}




	//
	// イベントリスナの定義


	/**
	 * テーブルのダブルクリック
	 * @param e イベントデータ
	 */
	private void table_mouseDoubleClick (MouseEvent e) {

		// Also called by the edit button with a null event; the event is not read.
		int sel = getTableViewer().getTable().getSelectionIndex();
		if (sel < 0) {
			return;
		}
		// Row index to command: selection 2 is the third key in the TreeMap's sorted order, the
		// same order updateTable used.
		Command cmd = tableData.keySet().toArray(new Command[] {})[sel];

		// Besides this command's inputs, the dialog gets a map of all current bindings rebuilt
		// from the cache.
		KeyEditDialog dlg = new KeyEditDialog(getShell(), cmd, tableData.get(cmd), getCommandMapInput());
		// On cancel the cache and table stay as they were.
		if (dlg.open() != Window.OK) {
			return;
		}

		// データを更新してテーブルを更新する。
		tableData.put(cmd, new TreeSet<InputCombination>(dlg.getInputs()));

		// テーブルを更新する。
		updateTable();

		// 編集したインデックスをフォーカスする。
		getTableViewer().getTable().setSelection(sel);
	}



	/**
	 * Splits the client width into two equal columns, e.g. 501 px gives 250 px each, since integer
	 * division drops the odd pixel.
	 */
	private void table_controlResized(ControlEvent e) {

		// テーブルの幅の半分ごとに分割する。

		int w = getTableViewer().getTable().getClientArea().width / 2;

		getTableViewer().getTable().getColumn(0).setWidth(w);
		getTableViewer().getTable().getColumn(1).setWidth(w);
	}


	//
	// オブジェクトの構築

	/**
	 * オブジェクトの構築。<br>
	 * Create contents of the preference page.
	 * @param parent
	 */
	@Override
	protected Control createContents (Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		// FULL_SELECTION highlights the whole row rather than only the first cell.
		tableViewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				table_mouseDoubleClick(e);
			}
		});
		// Recomputes column widths on every resize of the table.
		table.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				table_controlResized(e);
			}
		});

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// コマンドラベルデータ
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnCmd = tableViewerColumn.getColumn();
		// These widths apply only until the first resize event.
		tblclmnCmd.setWidth(100);
		tblclmnCmd.setText("コマンド");

		// 入力ラベルデータ
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnKey = tableViewerColumn_1.getColumn();
		tblclmnKey.setWidth(100);
		tblclmnKey.setText("入力");

		// ラベルプロバイダ
		tableViewer.setLabelProvider(new TableLabelProvider());
		// コンテンツプロバイダ
		tableViewer.setContentProvider(new ContentProvider());

		Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The edit button reuses the double-click handler, which acts on the current
				// selection.
				table_mouseDoubleClick(null);
			}
		});
		btnNewButton.setText("編集(&E)");

		return composite;
	}

	private TableViewer getTableViewer() {
		return tableViewer;
	}

}
