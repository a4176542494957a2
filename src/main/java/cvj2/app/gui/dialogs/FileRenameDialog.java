/*
 * Opens the text-input dialog titled for renaming, preset with a file name.
 */
package cvj2.app.gui.dialogs;

import cvj2.file.util.FileUtil;

import org.eclipse.swt.widgets.Shell;

public class FileRenameDialog extends InputAndMessageDialog {

	/**
	 * ファイル名を指定して、リネーム入力ダイアログを生成する。
	 * 選択状態は拡張子を除いたファイル部分。
	 * 
	 * @param filename
	 */
	public FileRenameDialog(Shell parentShell, String filename, String message) {
		super(parentShell);
		
		int selStart = 0;
		int selEnd = filename.length();
		
		String[] spl = FileUtil.splitBasenameExt(filename);
		// When there is an extension, only the basename part is preselected so that typing
		// replaces the name and keeps the extension.
		if (spl[1].length() > 0) {
			// 拡張子がある場合は選択状態を変える
			selStart = 0;
			selEnd = spl[0].length();
		}
		
		super.setData("名称変更", filename, selStart, selEnd, message);
	}
}
