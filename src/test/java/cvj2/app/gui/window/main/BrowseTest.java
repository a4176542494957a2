/*
 * Opens a folder with three subfolders, two files of different sizes and a dot file, then works
 * through navigation and view commands. These cover entering a child, stepping between sibling
 * folders, and returning to the parent with focus on the folder just left. They also cover size
 * sorting in both directions, showing hidden files, refreshing on a new file, and falling back to
 * the parent when the shown folder is deleted.
 */
package cvj2.app.gui.window.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.gui.data.FileListSort;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.window.WindowSelector;
import cvj2.file.fs.FileInfoFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** フォルダの移動、自動更新、消えたフォルダ、ソート、隠しファイル */
public class BrowseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static List<String> names(ListPanel lp) {
		List<String> ret = new ArrayList<String>();
		FileListSort list = lp.getModel().getSortedList();
		for (int i = 0; i < list.size(); i++) {
			ret.add(list.get(i).getName());
		}
		return ret;
	}

	private static String dir(ListPanel lp) {
		return lp.getCurrentDir().getName();
	}

	@Test
	public void browseFolders() throws Throwable {
		File root = tmp.newFolder("root");
		for (String d : new String[] {"a", "b", "c"}) {
			new File(root, d).mkdir();
		}
		Files.write(new File(root, "big.txt").toPath(), new byte[300]);
		Files.write(new File(root, "small.dat").toPath(), new byte[3]);
		Files.write(new File(root, ".hidden").toPath(), new byte[3]);
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), Config.createDefault());
		final StringBuilder dialogs = new StringBuilder();
		AppRunner.run(cmd -> {
			ListPanel lp = cmd.getCurrentListPanel();
			// The dot file is hidden by default, and the name order mixes folders and files.
			assertEquals("[a, b, big.txt, c, small.dat]", names(lp).toString());
			cmd.execCmd(Command.VIEW_ENTER_CHILD);
			assertEquals("a", dir(lp));
			cmd.execCmd(Command.VIEW_NEXT_DIR);
			assertEquals("b", dir(lp));
			cmd.execCmd(Command.VIEW_PREV_DIR);
			// Previous dir steps from b back to a, so the parent step lands with focus on a.
			cmd.execCmd(Command.VIEW_PARENT_DIR);
			// 親へ戻るとカーソルは元のフォルダ
			assertEquals("root", dir(lp));
			assertEquals("a", lp.getFocusItem().getName());
			assertTrue(WindowSelector.instance().getMainWindow().getShell().getText().startsWith(root.getPath()));

			cmd.execCmd(Command.VIEW_SORT_SIZE);
			// After the first size sort, small.dat follows the three folders at index 3; the
			// second toggle reverses the order, so the 300-byte big.txt comes first.
			assertEquals("small.dat", names(lp).get(3));
			cmd.execCmd(Command.VIEW_SORT_SIZE);
			assertEquals("big.txt", names(lp).get(0));
			cmd.execCmd(Command.VIEW_SORT_NAME);
			cmd.execCmd(Command.VIEW_HIDE_FILES);
			// Back in name order, showing hidden files puts .hidden first; the next toggle hides
			// it again.
			assertEquals(".hidden", names(lp).get(0));
			cmd.execCmd(Command.VIEW_HIDE_FILES);

			// ディスク上の変更で自動的に更新
			Files.write(new File(root, "new.txt").toPath(), new byte[1]);
			AppRunner.waitUntil(() -> names(lp).contains("new.txt"));
			// 表示中のフォルダが消えたら親へ
			File c = new File(root, "c");
			// Showing c and then deleting it must raise the missing-directory dialog and move the
			// panel back to root.
			lp.setCurrentDir(FileInfoFactory.create(c), null);
			AppRunner.closeDialogWhenShown("存在しないディレクトリ", dlg -> dialogs.append(dlg.getText()));
			c.delete();
			AppRunner.waitUntil(() -> dialogs.length() > 0);
			AppRunner.waitUntil(() -> dir(lp).equals("root"));
		}, "-p", cfg.getPath(), root.getPath());
	}
}
