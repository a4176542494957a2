/*
 * Checks that the main window rebuilds the tabs saved in the config. The test writes a config with
 * two tab states, starts the app against it, and inspects the tab folder inside the running app.
 * The first state points at an existing file in thumbnail mode. The second points into a folder
 * that does not exist, which must raise a notice dialog. That dialog is closed by a registered
 * handler, and its title is checked after the app exits.
 */
package cvj2.app.gui.window.main;

import static org.junit.Assert.assertEquals;

import cvj2.app.Config;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.window.WindowSelector;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.custom.CTabFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 前回のタブの復元: フォルダ、フォーカス、表示モード、消えたフォルダ、範囲外の選択タブ、選択中のタブのタイトル */
public class TabRestoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stores the file itself rather than its folder, so the restored tab is expected to open the
	 * parent folder with that file focused.
	 */
	private static Config.TabState tab(File f, boolean thumbnail) {
		Config.TabState s = new Config.TabState();
		s.setFile(f.getAbsolutePath());
		s.setThumbnailMode(thumbnail);
		return s;
	}

	@Test
	public void restoresSavedTabs() throws Throwable {
		File dir = tmp.newFolder("comics");
		File b = new File(dir, "b.txt");
		Files.write(new File(dir, "a.txt").toPath(), new byte[] {1});
		Files.write(b.toPath(), new byte[] {1});
		File gone = new File(tmp.getRoot(), "gone/x.txt");
		Config conf = Config.createDefault();
		conf.setMainWindowTabStates(new Config.TabState[] {tab(b, true), tab(gone, false)});
		// -1 is outside the tab list, and the assertions below expect the selection to fall back
		// to index 0.
		conf.setMainWindowTabStatesFocus(-1);
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), conf);
		final StringBuilder moved = new StringBuilder();
		// Registered before run so the handler is waiting when the missing-folder notice appears
		// during startup.
		AppRunner.closeDialogWhenShown("存在しないディレクトリ", dlg -> moved.append(dlg.getText()));
		AppRunner.run(cmd -> {
			CTabFolder tabs = WindowSelector.instance().getMainWindow().getTabFolder();
			assertEquals(2, tabs.getItemCount());
			assertEquals(0, tabs.getSelectionIndex());
			ListPanel first = (ListPanel) tabs.getItem(0).getControl();
			assertEquals(dir.getAbsolutePath(), first.getCurrentDir().getAbsolutePath());
			assertEquals("b.txt", first.getFocusItem().getName());
			assertEquals(true, first.isThumbnailMode());
			ListPanel second = (ListPanel) tabs.getItem(1).getControl();
			// gone does not exist, so the second tab ends up on the temp root, the parent of gone.
			assertEquals(tmp.getRoot().getAbsolutePath(), second.getCurrentDir().getAbsolutePath());
			// 読み込みが終わっても、タイトルは選択中のタブのもの
			AppRunner.flush();
			assertEquals(dir.getAbsolutePath() + " - ComicViewerJ2",
					WindowSelector.instance().getMainWindow().getShell().getText());
		}, "-p", cfg.getPath());
		// Checked after the app has closed; the title appended once shows the notice was shown
		// exactly once.
		assertEquals("存在しないディレクトリ", moved.toString());
	}
}
