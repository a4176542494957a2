/*
 * Drives the tab commands in a running app that starts on the comics folder with the tab limit set
 * to three. The test opens tabs up to the limit and cycles through them with next, previous and a
 * simulated mouse selection. It then closes one tab while the list has focus. Each step is checked
 * through the tab count, the selected index and the shell title, which starts with the current
 * folder. After exit, the config file written to the -p folder must hold the two remaining tabs,
 * with the second one still on the subfolder.
 */
package cvj2.app.gui.window.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.gui.window.WindowSelector;
import cvj2.file.fs.FileInfoFactory;
import cvj2.util.Util;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** タブ: 新規、上限、次・前、マウスでの選択、閉じる、終了時の保存 */
public class TabTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void openSwitchCloseAndSave() throws Throwable {
		File dir = tmp.newFolder("comics");
		File sub = new File(dir, "sub");
		sub.mkdir();
		Config conf = Config.createDefault();
		conf.setMainWindowTabMax(3);
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), conf);
		final StringBuilder dialogs = new StringBuilder();
		AppRunner.run(cmd -> {
			MainWindow wnd = WindowSelector.instance().getMainWindow();
			CTabFolder tabs = wnd.getTabFolder();
			cmd.execCmd(Command.VIEW_THUMBNAIL_MODE);
			cmd.execCmd(Command.TAB_OPEN);
			AppRunner.flush();
			// 新しいタブは現在のフォルダと表示モードを引き継ぐ
			assertEquals(dir.getAbsolutePath(), cmd.getCurrentListPanel().getCurrentDir().getAbsolutePath());
			assertTrue(cmd.getCurrentListPanel().isThumbnailMode());
			cmd.execCmd(Command.TAB_OPEN);
			AppRunner.flush();
			// Moves the third tab, which is now selected, into sub so the title and save checks
			// can tell it apart from the others.
			cmd.getCurrentListPanel().setCurrentDir(FileInfoFactory.create(sub), null);
			AppRunner.flush();
			// Three tabs exist at this point, so the next TAB_OPEN hits the limit of 3 and raises
			// the notice; the handler closes it and records its title.
			AppRunner.closeDialogWhenShown("お知らせ", dlg -> dialogs.append(dlg.getText()));
			cmd.execCmd(Command.TAB_OPEN);
			assertEquals(3, tabs.getItemCount());
			// From the last tab, next wraps around to index 0, and previous wraps back to index 2.
			cmd.execCmd(Command.TAB_NEXT);
			assertEquals(0, tabs.getSelectionIndex());
			cmd.execCmd(Command.TAB_PREV);
			assertEquals(2, tabs.getSelectionIndex());
			assertTrue(wnd.getShell().getText().startsWith(sub.getAbsolutePath()));
			// マウスでのタブ選択
			tabs.setSelection(0);
			Event e = new Event();
			e.item = tabs.getItem(0);
			tabs.notifyListeners(SWT.Selection, e);
			assertTrue(wnd.getShell().getText().startsWith(dir.getAbsolutePath() + " "));
			// 利用者と同じく、リストにフォーカスがある状態で閉じる
			cmd.getCurrentListPanel().setFocus();
			AppRunner.flush();
			// Closes the selected first tab. The tab that takes its place is the second one
			// opened, also on the comics folder, and its list canvas must get the focus back.
			cmd.execCmd(Command.TAB_CLOSE);
			assertEquals(2, tabs.getItemCount());
			assertTrue(cmd.getCurrentListPanel().getCanvas().isFocusControl());
			assertTrue(wnd.getShell().getText().startsWith(dir.getAbsolutePath() + " "));
		}, "-p", cfg.getPath(), dir.getPath());
		assertEquals("お知らせ", dialogs.toString());
		// The app saves its config on exit as ComicViewerJ2.xml under the -p folder. startsWith
		// accepts either sub itself or a path below it.
		Config saved = (Config) Util.readXml(new File(cfg, "ComicViewerJ2.xml"));
		assertEquals(2, saved.getMainWindowTabStates().length);
		assertTrue(saved.getMainWindowTabStates()[1].getFile().startsWith(sub.getAbsolutePath()));
	}
}
