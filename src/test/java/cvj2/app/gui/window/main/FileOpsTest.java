/*
 * Runs file commands in a src folder, each dialog answered by a handler registered just before its
 * command. The commands create a folder and a file, rename a file, and launch a configured program
 * on the focused file. They then open the properties showing 1536 bytes, copy and paste into dest,
 * resolve a second paste by renaming, and delete.
 */
package cvj2.app.gui.window.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.file.fs.FileInfoFactory;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Label;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ファイル操作: 新規作成、名前変更、コピーと貼り付け(名前の衝突)、削除、プロパティ、プログラム起動 */
public class FileOpsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Focuses the named entry by its index in sorted order, failing if it is absent.
	 */
	private static void focus(ListPanel lp, String name) {
		for (int i = 0; i < lp.getModel().getSortedList().size(); i++) {
			if (lp.getModel().getSortedList().get(i).getName().equals(name)) {
				lp.getSelection().setFocusIndex(i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void fileOperations() throws Throwable {
		File src = tmp.newFolder("src");
		File dest = tmp.newFolder("dest");
		Files.write(new File(src, "x.txt").toPath(), new byte[1536]);
		Config conf = Config.createDefault();
		Config.LaunchProgram cp = new Config.LaunchProgram();
		cp.setName("cp");
		// 出力の多いプログラムでも止まらない
		cp.setCmdarray("sh\n-c\nhead -c 200000 /dev/zero && cp \"$0\" \"$1\"\n${selected_files}\n" + dest.getAbsolutePath() + "/launched.txt");
		cp.setMaxFileArgs(1);
		cp.setConfirm(false);
		conf.setLaunchPrograms(new Config.LaunchProgram[] {cp});
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), conf);
		final StringBuilder size = new StringBuilder();
		AppRunner.run(cmd -> {
			ListPanel lp = cmd.getCurrentListPanel();
			AppRunner.inputWhenShown("新規ディレクトリ作成", "made");
			cmd.execCmd(Command.FILE_NEW_DIR);
			assertTrue(new File(src, "made").isDirectory());
			AppRunner.inputWhenShown("新規ファイル作成", "new.txt");
			cmd.execCmd(Command.FILE_NEW_FILE);
			assertTrue(new File(src, "new.txt").isFile());
			focus(lp, "new.txt");
			AppRunner.inputWhenShown("名称変更", "renamed.txt");
			cmd.execCmd(Command.EDIT_RENAME);
			assertTrue(new File(src, "renamed.txt").isFile());

			focus(lp, "x.txt");
			cmd.execCmd(Command.FILE_LAUNCH_0);
			// Waits for all 1536 bytes, since the copy may finish after the command returns.
			AppRunner.waitUntil(() -> new File(dest, "launched.txt").length() == 1536);

			AppRunner.closeDialogWhenShown("x.txt のプロパティ", dlg -> {
				// The size appears with a thousands separator.
				AppRunner.waitUntil(() -> AppRunner.findAll(dlg, Label.class).stream().anyMatch(l -> l.getText().contains("1,536 バイト")));
				size.append("ok");
			});
			cmd.execCmd(Command.FILE_PROPERTY);

			cmd.execCmd(Command.EDIT_COPY);
			// Lets events queued by the copy command run before the panel switches folders.
			AppRunner.flush();
			lp.setCurrentDir(FileInfoFactory.create(dest), null);
			AppRunner.answerWhenShown("コピーの確認", "OK");
			cmd.execCmd(Command.EDIT_PASTE);
			assertTrue(new File(dest, "x.txt").isFile());
			// 同じ名前がある
			AppRunner.answerWhenShown("コピーの確認", "OK");
			AppRunner.answerWhenShown("コピー先に既にファイルが存在します", "名前変更");
			cmd.execCmd(Command.EDIT_PASTE);
			// Choosing rename on the conflict gives the copy the prefixed name checked here.
			assertTrue(new File(dest, "コピー ～ x.txt").isFile());

			// The original x.txt in dest is deleted, leaving the renamed copy.
			focus(lp, "x.txt");
			AppRunner.answerWhenShown("削除", "OK");
			cmd.execCmd(Command.EDIT_DELETE);
			assertFalse(new File(dest, "x.txt").exists());
		}, "-p", cfg.getPath(), src.getPath());
		// Set only inside the properties handler, so this proves the size label appeared.
		assertEquals("ok", size.toString());
	}
}
