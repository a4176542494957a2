/*
 * Static helpers that open the files selected in a list panel with the operating system's
 * programs, or run a configured external command built from the selection. exec opens each
 * selected entry. Plain directories go to the system launcher, and archive members are replaced by
 * their archive after confirmation. Other files go to the program registered for their extension,
 * with a confirmation unless the extension is in the configured no-confirm list. launchProgram
 * expands placeholders in a configured command, optionally confirms a summary, and starts the
 * process without waiting for it.
 */
package cvj2.app.gui.window.main;

import cvj2.app.Config;
import cvj2.app.gui.util.MsgBox;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.window.WindowController;
import cvj2.file.fs.FileInfo;
import cvj2.file.util.FileUtil;
import cvj2.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.program.Program;

public class MainWindowProgramExecutor {
	private MainWindowProgramExecutor() {
	}


	/**
	 * Parsed form of the no-confirm setting, cached together with the string it was parsed from.
	 */
	private static HashSet<String> noConfirmExts = new HashSet<>();
	private static String lastNoConfirmExts = new String("");
	private static boolean isNoConfirmExt(String ext) {
		String newConf = Config.get().getExecProgramNoConfirmExts();
		// This is a reference comparison: the set is rebuilt whenever the config returns a
		// different String instance from the one last parsed.
		if (newConf != lastNoConfirmExts) {
			lastNoConfirmExts = newConf;
			noConfirmExts.clear();

			// Each non-blank line becomes a lowercase entry with a leading dot, so " JPG " and
			// ".jpg" both store ".jpg".
			for (String s : StringUtils.split(newConf, "\r\n")) {
				s = s.trim().toLowerCase();
				if (s.length() == 0) {
					continue;
				}
				if (!s.startsWith(".")) {
					s = "." + s;
				}
				noConfirmExts.add(s);
			}
		}

		return noConfirmExts.contains(ext.toLowerCase());
	}


	public static void exec(ListPanel lp, WindowController wndController) {
		if (lp == null) {
			return;
		}

		List<FileInfo> list = new ArrayList<>();		
		// Selection indices are resolved against the model's sorted list.
		for (int i : lp.getSelection().getSelectedIndices()) {
			list.add(lp.getModel().getSortedList().get(i));
		}

		if (list.size() == 0) {
			return;
		}
		// A maximum of 0 or less disables the limit; above the limit the user must confirm before
		// every selected file is opened.
		if (Config.get().getExecProgramMaxNum() > 0 && Config.get().getExecProgramMaxNum() < list.size()) {
			if (!MsgBox.okCancel("ファイルの実行", "選択されている数が設定された制限を越えています。\nこのまま続けてもよろしいですか？")) {
				return;
			}
		}

		for (FileInfo f : list) {
			exec(f, wndController);
		}
	}

	public static void exec(FileInfo sel, WindowController wndController) {
		// Directories that are archives or lie inside one fall through and are handled like files.
		if (sel.isDirectory() && !sel.isArchiveRoot() && !sel.isArchiveChild()) {
			if (!Program.launch(sel.getAbsolutePath())) {
				MsgBox.error("実行不可", "ディレクトリを開けませんでした");
			} else {
				wndController.setStatusMessageTemporary(Config.OS_NAME + " の機能でディレクトリを開きます");
			}
			return;
		}
		if (sel.isArchiveChild()) {
			String msg = sel.getName() + "\n" + "このファイルは、\n"
					+ "  " + sel.getArchiveRoot() + "\n" + "の中の子要素です。\n"
					+ "親要素のファイルを開きますか？";
			if (!MsgBox.okCancel("アーカイブ内のファイルです", msg)) {
				return;
			}

			sel = sel.getArchiveRoot();
		}

		String[] spl = FileUtil.splitBasenameExt(sel.getName());
		// With no extension there is nothing to look up, so the generic launcher is offered
		// instead.
		if (spl[1].length() == 0) {
			launchWithConfirm(sel, wndController);
			return;
		}

		Program p = Program.findProgram(spl[1]);
		if (p == null) {
			launchWithConfirm(sel, wndController);
			return;
		}

		if (!isNoConfirmExt(spl[1])) {
			if (!MsgBox.okCancel("ファイルの実行", p.getName() + " でファイルを開いてもよろしいですか？\n" + sel.getName())) {
				return;
			}
		}

		if (p.execute(sel.getAbsolutePath())) {
			wndController.setStatusMessageTemporary(p.getName() + " でファイルを開きます");
		} else {
			MsgBox.error("実行不可", sel.getName() + "\nは" + Config.OS_NAME + "の機能では実行できません。");
		}
	}

	private static void launchWithConfirm(FileInfo f, WindowController wndController) {
		String msg = f.getName() + "\n" + "このファイルは" + Config.OS_NAME + "のアプリケーションに結びつけられていません。\n" +
				Config.OS_NAME + "の機能を使用して開いてもよろしいですか？";
		if (MsgBox.okCancel("プログラムの実行", msg)) {
			// The file's parent directory is passed as the second argument of the launch.
			if (Program.launch(f.getAbsolutePath(), f.getParent().getAbsolutePath())) {
				wndController.setStatusMessageTemporary(Config.OS_NAME + "の機能でファイルを開きます");
			} else {
				MsgBox.error("実行不可", f.getName() + "\nは" + Config.OS_NAME + "の機能では実行できません。");
			}
		}
	}

	public static void launchProgram(ListPanel lp, int progIndex, WindowController wndController) {
		if (lp == null) {
			return;
		}

		Config conf = Config.get();
		// An index past the configured programs does nothing.
		if (conf.getLaunchPrograms().length <= progIndex) {
			return;
		}
		Config.LaunchProgram p = conf.getLaunchPrograms()[progIndex];

		ArrayList<String> args = new ArrayList<>();
		// Each line of the command setting is one argument; the whole-line placeholders expand to
		// the selected paths or the current directory, and any other line is passed as is.
		for (String s : StringUtils.split(p.getCmdarray().trim(), "\r\n")) {
			if (s.equals("${selected_files}")) {
				int count = 0;
				for (int sel : lp.getSelection().getSelectedIndices()) {
					count += 1;
					// A negative maximum means no limit. Example: a maximum of 2 with five files
					// selected adds two paths and stops at the third.
					if (!(p.getMaxFileArgs() < 0 || count <= p.getMaxFileArgs())) {
						break;
					}
					args.add(lp.getModel().getSortedList().get(sel).getAbsolutePath());
				}
			} else if (s.equals("${current_dir}")) {
				args.add(lp.getModel().getCurrentDir().getAbsolutePath());
			} else {
				args.add(s);
			}
		}

		StringBuilder msg = new StringBuilder();
		msg.append("[" + p.getName() + "]\n");
		for (int i = 0; i < args.size(); i++) {
			// At most eleven arguments (indices 0 to 10) are listed, followed by the total count.
			if (i > 10) {
				msg.append("…… (全" + args.size() + "引数)");
				break;
			}
			msg.append(args.get(i));
			msg.append("\n");
		}

		if (p.isConfirm()) {
			if (!MsgBox.okCancel("起動確認", "起動してもよろしいですか？\n\n" + msg.toString())) {
				return;
			}
		}

		try {
			Log.d(p.getName());
			Log.d(p.getCmdarray());
			Log.d("args = ", args);
			Log.d("dir = ", lp.getCurrentDir());

			// Arguments go straight to the process without shell parsing. It runs in the panel's
			// directory and is not waited on. Its output is discarded and its input closed, so no
			// pipe is left open or unread.
			new ProcessBuilder(args).directory(new File(lp.getCurrentDir().getAbsolutePath()))
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD)
					.start().getOutputStream().close();

		} catch (IOException e) {
			Log.w(e);
			// The summary built above is shown so the user sees which command failed to start.
			MsgBox.error("起動失敗", "プログラムの起動に失敗しました\n\n" + msg);
			return;
		}

		wndController.setStatusMessageTemporary(p.getName() + "でファイルを開きました");
	}
}
