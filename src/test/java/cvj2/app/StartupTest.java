/*
 * Starts the application with a configuration that remembers two tabs of another folder and passes
 * a folder on the command line. It checks that only the command-line folder opens, with both of
 * its entries listed, that the tab-open command adds a second tab, and that the folder is written
 * to the saved configuration.
 */
package cvj2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cvj2.app.command.Command;
import cvj2.app.gui.data.FileListModel;
import cvj2.app.gui.window.WindowSelector;
import cvj2.app.gui.window.main.AppRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 起動: コマンドラインのフォルダを前回のタブの代わりに開き、コマンドがハンドラに届き、終了でタブが保存される */
public class StartupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensFolderAndRunsCommands() throws Throwable {
		File dir = tmp.newFolder("comics");
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "a.txt").toPath(), new byte[] {1});
		Config conf = Config.createDefault();
		Config.TabState saved = new Config.TabState();
		saved.setFile(tmp.newFolder("old").getPath());
		// Two remembered tabs make the later count of 1 show that the command-line folder replaces
		// them rather than being added to them.
		conf.setMainWindowTabStates(new Config.TabState[] {saved, saved});
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), conf);
		final List<String> names = new ArrayList<String>();
		final int[] tabs = new int[2];
		AppRunner.run(cmd -> {
			tabs[0] = WindowSelector.instance().getMainWindow().getTabFolder().getItemCount();
			FileListModel m = cmd.getCurrentListPanel().getModel();
			assertEquals(dir.getAbsolutePath(), m.getCurrentDir().getAbsolutePath());
			for (int i = 0; i < m.getOriginalList().size(); i++) {
				names.add(m.getOriginalList().get(i).getName());
			}
			cmd.execCmd(Command.TAB_OPEN);
			tabs[1] = WindowSelector.instance().getMainWindow().getTabFolder().getItemCount();
		}, "-p", cfg.getPath(), dir.getPath());
		assertTrue(names.contains("sub") && names.contains("a.txt"));
		assertEquals(1, tabs[0]);
		assertEquals(2, tabs[1]);
		// Reads the file written when the application shuts down; finding the folder name shows
		// the open tab's path was stored.
		assertTrue(new String(Files.readAllBytes(new File(cfg, "ComicViewerJ2.xml").toPath())).contains(dir.getName()));
	}
}
