/*
 * Modal About dialog that shows the application name, version, the libraries used with links, and
 * the current config directory in a read-only field. createDialogArea builds every control with
 * placeholder text. The remaining setup waits until the first resize of the parent, when the
 * controls and button bar exist. That setup sets the title, doubles the name font, fills in the
 * version and config path, focuses OK and packs the shell. The initialized flag keeps later
 * resizes from repeating it.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.ParseArg;
import cvj2.app.gui.widgets.LinkWithURL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AboutDialog extends Dialog {

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public AboutDialog(Shell parentShell) {
		super(parentShell);
		// The style has a title bar and can be resized, with primary-modal blocking of the parent.
		// SWT.CLOSE is not in the style.
		setShellStyle(SWT.PRIMARY_MODAL|SWT.TITLE|SWT.RESIZE);
	}

	/**
	 * controlResized fires on every resize, so this flag limits initializeDialog to the first one.
	 */
	private boolean initialized = false;
	/**
	 * ダイアログ初期化
	 * @param e
	 */
	protected void initializeDialog(ControlEvent e) {
		if ( initialized ) return;
		initialized = true;

		getShell().setText("About");

		// アプリケーション名をシステム標準より倍率を上げる
		FontData fd = getLabel_appName().getFont().getFontData()[0];
		// Only the first FontData is used, and its height is doubled, for example 9 pt becomes 18
		// pt, keeping the same name and style.
		Font appNameFont = SWTResourceManager.getFont(fd.getName(), fd.getHeight() * 2, fd.getStyle());
		getLabel_appName().setFont(appNameFont);


		// Replaces the "Ver.??.??.??" placeholder set in createDialogArea.
		getLabel_appVer().setText("Ver.1.0.6");

		// Concatenating with "" gives a String for any value, and a null configDir is shown as
		// "null".
		getText_configDir().setText("" + ParseArg.configDir);

		getButton(IDialogConstants.OK_ID).setFocus();
		// Packing resizes the shell to its preferred size, which replaces the 530x490 from
		// getInitialSize after the first layout.
		getShell().pack();
	}

	/**
	 * Create the dialog area.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The listener defers setup until layout time, when getShell and the OK button from
		// createButtonsForButtonBar are available.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initializeDialog(e);
			}
		});
		// The JFace container uses a one-column GridLayout, so each control below takes its own
		// row.
		Composite container = (Composite) super.createDialogArea(parent);

		label_appName = new Label(container, SWT.NONE);
		label_appName.setText("ComicViewerJ2");
		label_appVer = new Label(container, SWT.NONE);
		label_appVer.setText("Ver.??.??.??");

		// An empty label used as a spacer row.
		new Label(container, SWT.NONE);

		lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("このソフトウェアは以下のライブラリ、ソフトウェア、データを使用して作られています　　　");

		link_4 = new LinkWithURL(container, SWT.NONE);
		link_4.setUrl("http://commons.apache.org/");
		link_4.setText("<a>Apache Commons CLI, Collections, Compress, IO, Lang</a>");

		link_7 = new LinkWithURL(container, SWT.NONE);
		link_7.setUrl("http://pdfbox.apache.org/");
		link_7.setText("<a>Apache PDFBox</a>");

		link_5 = new LinkWithURL(container, SWT.NONE);
		link_5.setUrl("http://www.f2ko.de/programs.php?lang=en&pid=b2e");
		link_5.setText("<a>Bat To Exe Converter</a>");

		link = new LinkWithURL(container, SWT.NONE);
		link.setUrl("http://www.eclipse.org");
		link.setText("<a>Eclipse SWT, JFace</a>");

		link_3 = new LinkWithURL(container, SWT.NONE);
		link_3.setUrl("http://v2c.s50.xrea.com/jmigemo/");
		link_3.setText("<a>J/Migemo</a>");

		link_1 = new LinkWithURL(container, SWT.NONE);
		link_1.setUrl("http://code.google.com/p/lucene-gosen/");
		link_1.setText("<a>lucene-gosen</a>");

		link_2 = new LinkWithURL(container, SWT.NONE);
		link_2.setUrl("http://0xcc.net/migemo/");
		link_2.setText("<a>Migemo</a>");

		link_6 = new LinkWithURL(container, SWT.NONE);
		link_6.setUrl("http://openiconlibrary.sourceforge.net/");
		link_6.setText("<a>Open Icon Library</a>");

		lblNewLabel_1 = new Label(container, SWT.NONE);
		lblNewLabel_1.setText(" ");

		lblNewLabel_2 = new Label(container, SWT.NONE);
		lblNewLabel_2.setText("現在の設定ディレクトリ");

		// A bordered read-only Text lets the path be selected and copied. Its background is set to
		// the widget color so it looks like a label, and it fills the row horizontally.
		text_configDir = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		text_configDir.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		text_configDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is OK, which is the default button.
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// This size applies only until initializeDialog packs the shell.
		return new Point(530, 490);
	}

	private Label label_appName;
	private Label label_appVer;
	private Label lblNewLabel;
	private LinkWithURL link;
	private LinkWithURL link_1;
	private LinkWithURL link_2;
	private LinkWithURL link_3;
	private LinkWithURL link_4;
	private LinkWithURL link_5;
	private LinkWithURL link_6;
	private Label lblNewLabel_1;
	private Label lblNewLabel_2;
	private Text text_configDir;
	private LinkWithURL link_7;

	private Label getLabel_appName() {
		return label_appName;
	}

	private Label getLabel_appVer() {
		return label_appVer;
	}

	private Text getText_configDir() {
		return text_configDir;
	}
}
