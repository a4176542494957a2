/*
 * A preference page for debug and logging options, held in the shared Config from
 * ConfigDialog.getConfig(). createContents builds the widgets and stores them in the fields, so it
 * must run before the other methods touch them. updateDialogFromData copies Config into the
 * widgets, validate checks the log file name, and updateDataFromDialog copies every widget back
 * into Config.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.gui.swt.widgets.EnumList;
import cvj2.util.Log;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DebugPreferencePage extends CommonPreferencePage {
	private Button check_debugMode;
	private EnumList<Log.Level> list_logLevel;
	private Text text_logFilename;
	private Button check_logStdOut;
	private Button check_logStdoutputSync;
	private Button check_logErrWarnToStderr;
	private Label lblNewLabel_2;

	public DebugPreferencePage() {
		setTitle("デバッグ");
	}

	@Override
	public boolean validate() {
		Log.start();
		
		String logFilename = getText_logFilename().getText();
		// An empty name skips the check and is accepted.
		if (logFilename.length() != 0) {
			// The name is resolved against configDir, so a valid name always puts the log inside
			// that directory.
			File configFile = new File(cvj2.app.ParseArg.configDir, getText_logFilename().getText());
			String normalizedPath = org.apache.commons.io.FilenameUtils.normalize(configFile.getAbsolutePath());
			// Only a plain name directly inside configDir passes: "app.log" does, "sub/app.log"
			// and "../app.log" do not. File.equals compares path strings, so configDir must have
			// the same absolute, normalized form. More ".." steps than the path has parents give a
			// null path, which fails too.
			if (normalizedPath == null || ! cvj2.app.ParseArg.configDir.equals(new File(normalizedPath).getParentFile())) {
				setErrorMessage("このログファイル名は使用できません。");
				return false;
			}
		}
		
		// Clearing the message on success keeps an earlier rejection from staying on screen after
		// the name is corrected.
		setErrorMessage(null);
		return true;
	}

	@Override
	public void updateDialogFromData(boolean forceUpdate) {
		Log.start(forceUpdate);
		// The initialized flag lives in the superclass. Once it is set, later calls without
		// forceUpdate return at once, so values the user has edited are not overwritten by Config
		// again.
		if (! forceUpdate && super.initialized) return;
		super.initialized = true;
		
		Config c = ConfigDialog.getConfig();
		
		getCheck_debugMode().setSelection(c.isDebugMode());
		// The list is filled from every Log.Level constant before the stored level is selected in
		// it.
		getList_logLevel().initByEnum(Log.Level.values());
		getList_logLevel().setEnumSelection(c.getLogDebugLevel());
		getCheck_logStdOut().setSelection(c.isLogStdout());
		getCheck_logStdoutputSync().setSelection(c.isLogStdoutputSync());
		getCheck_logErrWarnToStderr().setSelection(c.isLogErrWarnToStderr());
		getText_logFilename().setText(c.getLogFilename());
	}

	@Override
	public void updateDataFromDialog() {
		Log.start();
		
		// Each widget's current value is written with no checks of its own. Only validate rejects
		// a log file name that would leave configDir.
		Config c = ConfigDialog.getConfig();
		
		c.setDebugMode(getCheck_debugMode().getSelection());
		c.setLogDebugLevel(getList_logLevel().getEnumSelection());
		c.setLogStdout(getCheck_logStdOut().getSelection());
		c.setLogStdoutputSync(getCheck_logStdoutputSync().getSelection());
		c.setLogErrWarnToStderr(getCheck_logErrWarnToStderr().getSelection());
		c.setLogFilename(getText_logFilename().getText());
	}

	

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		
		// The page uses a one-column grid, so every control sits on its own row in the order it is
		// created here.
		lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setText("※) 普段はこの画面の設定は変更しないでください。");
		
		check_debugMode = new Button(composite, SWT.CHECK);
		check_debugMode.setText("デバッグ用のエラーメッセージボックスを画面に表示する");
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setText("ログ出力レベル");
		
		// The log level list and the file name field are both indented by 20 pixels, so they read
		// as belonging to the label above them.
		list_logLevel = new EnumList<Log.Level>(composite, SWT.BORDER);
		GridData gd_list_logLevel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_list_logLevel.horizontalIndent = 20;
		list_logLevel.setLayoutData(gd_list_logLevel);
		list_logLevel.setItems(new String[] {"a", "b", "c", "d"});
		
		check_logStdOut = new Button(composite, SWT.CHECK);
		check_logStdOut.setText("ログをコンソールに出力する");
		
		check_logStdoutputSync = new Button(composite, SWT.CHECK);
		check_logStdoutputSync.setText("ログをコンソールに出力する度にフラッシュする");
		
		check_logErrWarnToStderr = new Button(composite, SWT.CHECK);
		check_logErrWarnToStderr.setText("ログをコンソールに出力するとき、WARN と ERR を標準エラー出力に出す");
		
		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("ログファイル名 (設定ディレクトリ内に出力されます)");
		
		text_logFilename = new Text(composite, SWT.BORDER);
		GridData gd_text_logFilename = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text_logFilename.horizontalIndent = 20;
		text_logFilename.setLayoutData(gd_text_logFilename);

		
		return composite;
	}

	private Button getCheck_debugMode() {
		return check_debugMode;
	}
	private EnumList<Log.Level> getList_logLevel() {
		return list_logLevel;
	}
	private Button getCheck_logStdOut() {
		return check_logStdOut;
	}
	private Button getCheck_logStdoutputSync() {
		return check_logStdoutputSync;
	}
	private Button getCheck_logErrWarnToStderr() {
		return check_logErrWarnToStderr;
	}
	private Text getText_logFilename() {
		return text_logFilename;
	}
}
