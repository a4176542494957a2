/*
 * Builds a preference page that edits six settings: the file name sort order and its custom
 * options, Migemo dictionary use, Migemo kana folding, the mouse wheel scroll mode and the
 * thumbnail size candidates. createContents builds the widgets in a two-column grid.
 * updateDialogFromData copies values from the Config returned by ConfigDialog.getConfig into those
 * widgets, and updateDataFromDialog writes them back into that same Config. The widget fields are
 * assigned only in createContents, so it must have run before either update method; otherwise the
 * getters return null.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.file.fs.FileInfoComparator;
import cvj2.gui.swt.widgets.EnumList;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;
import cvj2.migemo.Sen;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MainWindow2PreferencePage extends CommonPreferencePage {
	/**
	 * Holds the FileInfoComparator.Type choice. The five check boxes that follow it sit under a
	 * label reading "settings for the custom case", so they tune only the custom comparison.
	 */
	private EnumList<FileInfoComparator.Type> list_sort;
	private Button check_sortCustomIgnoreCase;
	private Button check_sortCustomIgnoreHiraKata;
	private Button check_sortCustomIgnoreZenHan;
	private Button check_sortCustomSymbolFirst;
	private Button check_sortCustomcnvSjis;
	private Label lblNewLabel;
	private Text text_mainWindowThumbnailSizes;
	private Label lblNewLabel_1;
	private Group group_1;
	private Label lblNewLabel_2;
	private EnumList<GridPanel.MouseScrollType> list_mainWindowMouseScrollType;
	private Label label_2;
	private EnumList<Sen.MigemoDictUseType> list_migemoDictType;
	private Label lblNewLabel_3;
	private Button check_migemoIgnoreHiraKata;

	/**
	 * Create the preference page.
	 */
	public MainWindow2PreferencePage() {
		setTitle("メイン画面2");
	}

	@Override
	public boolean validate() {
		// Clears any earlier error text and returns true for every widget state; the free-form
		// thumbnail size text is not checked at this point.
		Log.start();
		setErrorMessage(null);
		return true;
	}

	@Override
	public void updateDialogFromData(boolean isForce) {
		Log.start(isForce);
		// After the first call, a non-forced call returns here, so repeated calls keep whatever
		// the user has already changed in the widgets. Passing isForce as true reloads everything
		// from Config.
		if (!isForce && super.initialized)
			return;
		super.initialized = true;

		Config c = ConfigDialog.getConfig();
		// Each EnumList is filled with initByEnum from its enum's values() before
		// setEnumSelection, so the stored value is chosen from the same set of entries that
		// getEnumSelection reads back later.
		getList_sort().initByEnum(FileInfoComparator.Type.values());
		getList_sort().setEnumSelection(c.getMainWindowSortFileEncode());
		getCheck_sortCustomIgnoreCase().setSelection(c.isMainWindowSortCustomIgnoreCase());
		getCheck_sortCustomIgnoreHiraKata().setSelection(c.isMainWindowSortCustomIgnoreHiraKata());
		getCheck_sortCustomIgnoreZenHan().setSelection(c.isMainWindowSortCustomIgnoreZenHan());
		getCheck_sortCustomSymbolFirst().setSelection(c.isMainWindowSortCustomSymbolFirst());
		getCheck_sortCustomcnvSjis().setSelection(c.isMainWindowSortCustomcnvSjis());
		getList_migemoDictType().initByEnum(Sen.MigemoDictUseType.values());
		getList_migemoDictType().setEnumSelection(c.getSenUseMigemoDict());
		getCheck_migemoIgnoreHiraKata().setSelection(c.isMigemoIgnoreHiraKata());
		getList_mainWindowMouseScrollType().initByEnum(GridPanel.MouseScrollType.values());
		getList_mainWindowMouseScrollType().setEnumSelection(c.getMainWindowMouseScrollType());
		// The thumbnail candidates move between Config and the widget as raw text. Nothing here
		// parses them.
		getText_mainWindowThumbnailSizes().setText(c.getMainWindowThumbnailSizes());
	}

	@Override
	public void updateDataFromDialog() {
		Log.start();
		Config c = ConfigDialog.getConfig();
		// Each widget is written back to the Config setter that matches the getter used in
		// updateDialogFromData, so a value saved here reappears unchanged on the next forced load.
		c.setMainWindowSortFileEncode(getList_sort().getEnumSelection());
		c.setMainWindowSortCustomIgnoreCase(getCheck_sortCustomIgnoreCase().getSelection());
		c.setMainWindowSortCustomIgnoreHiraKata(getCheck_sortCustomIgnoreHiraKata().getSelection());
		c.setMainWindowSortCustomIgnoreZenHan(getCheck_sortCustomIgnoreZenHan().getSelection());
		c.setMainWindowSortCustomSymbolFirst(getCheck_sortCustomSymbolFirst().getSelection());
		c.setMainWindowSortCustomcnvSjis(getCheck_sortCustomcnvSjis().getSelection());
		c.setSenUseMigemoDict(getList_migemoDictType().getEnumSelection());
		c.setMigemoIgnoreHiraKata(getCheck_migemoIgnoreHiraKata().getSelection());
		c.setMainWindowMouseScrollType(getList_mainWindowMouseScrollType().getEnumSelection());
		c.setMainWindowThumbnailSizes(getText_mainWindowThumbnailSizes().getText());
	}

	/**
	 * Create contents of the preference page.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two unequal columns. Each label below fills the left cell and the control created after
		// it fills the right cell. The order in which widgets are created therefore decides which
		// label pairs with which control.
		container.setLayout(new GridLayout(2, false));
		
		Label label = new Label(container, SWT.NONE);
		label.setText("ファイル名ソート順(&S)");
		
		Group group = new Group(container, SWT.NONE);
		// A single column with zero vertical spacing stacks the sort list, its caption and the
		// five check boxes tightly inside one right-hand cell.
		GridLayout gl_group = new GridLayout(1, false);
		gl_group.verticalSpacing = 0;
		group.setLayout(gl_group);
		
		list_sort = new EnumList<>(group, SWT.BORDER);
		list_sort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The tooltip compares the three sort choices. Unicode code order is fast but puts kanji
		// in an order unrelated to their reading. Java natural-language comparison is about four
		// times slower than Unicode order. Custom comparison is configurable and about two times
		// slower.
		list_sort.setToolTipText(
					"Unicodeの文字コード順: \n"
					+ "  ○ 高速\n"
					+ "  × 漢字の並びが読みと無関係になる\n"
					+ "Javaの自然言語比較順: \n"
					+ "  ○ Javaのおすすめ？\n"
					+ "  × Unicodeの4倍遅い\n"
					+ "カスタム比較: \n"
					+ "  ○ 細かい設定ができる\n"
					+ "  × Unicodeの2倍遅い\n"
				);
		list_sort.setItems(new String[] {"a", "b", "c"});
		
		Label label_1 = new Label(group, SWT.NONE);
		label_1.setText("カスタムの場合の設定");
		
		check_sortCustomIgnoreCase = new Button(group, SWT.CHECK);
		check_sortCustomIgnoreCase.setText("大文字小文字の区別をしない");
		
		check_sortCustomIgnoreHiraKata = new Button(group, SWT.CHECK);
		check_sortCustomIgnoreHiraKata.setText("全角ひらがなと全角カタカナの区別をしない");
		
		check_sortCustomIgnoreZenHan = new Button(group, SWT.CHECK);
		check_sortCustomIgnoreZenHan.setText("アルファベットと数字の全角半角の区別をしない");
		
		check_sortCustomSymbolFirst = new Button(group, SWT.CHECK);
		check_sortCustomSymbolFirst.setText("記号で始まる名前を先頭に");
		
		check_sortCustomcnvSjis = new Button(group, SWT.CHECK);
		check_sortCustomcnvSjis.setText("シフトJIS文字コード順(漢字が音読み順になる)");
		
		label_2 = new Label(container, SWT.NONE);
		label_2.setText("形態素解析時の\nMigemo辞書使用(&M)");
		
		list_migemoDictType = new EnumList<>(container, SWT.BORDER);
		list_migemoDictType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		list_migemoDictType.setItems(new String[] {"a", "b", "c"});
		
		lblNewLabel_3 = new Label(container, SWT.NONE);
		lblNewLabel_3.setText("Migemo検索時に");
		
		// The check box is placed in the container, not in a group, so it takes the right-hand
		// cell beside the Migemo search caption.
		check_migemoIgnoreHiraKata = new Button(container, SWT.CHECK);
		check_migemoIgnoreHiraKata.setText("ひらがなカタカナの区別をしない (新しく開いたタブから有効になります)");
		
		lblNewLabel_2 = new Label(container, SWT.NONE);
		lblNewLabel_2.setText("マウスホイール\nスクロール(&M)");
		
		list_mainWindowMouseScrollType = new EnumList<>(container, SWT.BORDER);
		list_mainWindowMouseScrollType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		list_mainWindowMouseScrollType.setItems(new String[] {"a", "b", "c"});

		lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("サムネイルサイズ\n切り替え候補(&T)");

		group_1 = new Group(container, SWT.NONE);
		// Filling and grabbing space in both directions lets this group, and the multi-line text
		// inside it, grow with the page.
		group_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		group_1.setLayout(new GridLayout(1, false));

		text_mainWindowThumbnailSizes = new Text(group_1, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		text_mainWindowThumbnailSizes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		lblNewLabel_1 = new Label(group_1, SWT.NONE);
		// The caption asks for widths and heights in ascending order. Since validate accepts any
		// text, that order depends on the user.
		lblNewLabel_1.setText("幅と高さを小さい順に並べてください");

		return container;
	}

	/**
	 * These private getters return the fields set in createContents and are read by both update
	 * methods.
	 */
	private EnumList<FileInfoComparator.Type> getList_sort() {
		return list_sort;
	}

	private Button getCheck_sortCustomIgnoreCase() {
		return check_sortCustomIgnoreCase;
	}

	private Button getCheck_sortCustomIgnoreHiraKata() {
		return check_sortCustomIgnoreHiraKata;
	}

	private Button getCheck_sortCustomIgnoreZenHan() {
		return check_sortCustomIgnoreZenHan;
	}

	private Button getCheck_sortCustomSymbolFirst() {
		return check_sortCustomSymbolFirst;
	}

	private Button getCheck_sortCustomcnvSjis() {
		return check_sortCustomcnvSjis;
	}

	private Text getText_mainWindowThumbnailSizes() {
		return text_mainWindowThumbnailSizes;
	}

	private EnumList<GridPanel.MouseScrollType> getList_mainWindowMouseScrollType() {
		return list_mainWindowMouseScrollType;
	}

	private EnumList<Sen.MigemoDictUseType> getList_migemoDictType() {
		return list_migemoDictType;
	}

	private Button getCheck_migemoIgnoreHiraKata() {
		return check_migemoIgnoreHiraKata;
	}
}
