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

/** 起動: コマンドラインのフォルダを開き、コマンドがハンドラに届き、終了で設定が保存される */
public class StartupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensFolderAndRunsCommands() throws Throwable {
		File dir = tmp.newFolder("comics");
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "a.txt").toPath(), new byte[] {1});
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"));
		final List<String> names = new ArrayList<String>();
		final int[] tabs = new int[1];
		AppRunner.run(cmd -> {
			FileListModel m = cmd.getCurrentListPanel().getModel();
			assertEquals(dir.getAbsolutePath(), m.getCurrentDir().getAbsolutePath());
			for (int i = 0; i < m.getOriginalList().size(); i++) {
				names.add(m.getOriginalList().get(i).getName());
			}
			cmd.execCmd(Command.TAB_OPEN);
			tabs[0] = WindowSelector.instance().getMainWindow().getTabFolder().getItemCount();
		}, "-p", cfg.getPath(), dir.getPath());
		assertTrue(names.contains("sub") && names.contains("a.txt"));
		assertEquals(2, tabs[0]);
		assertTrue(new String(Files.readAllBytes(new File(cfg, "ComicViewerJ2.xml").toPath())).contains(dir.getName()));
	}
}
