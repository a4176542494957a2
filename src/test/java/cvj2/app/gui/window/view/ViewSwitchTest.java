/*
 * Opens an image from the main window and checks the switch to the view window and back. The main
 * shell is first given known bounds. Entering the child then hides it, the view window's command
 * handler appears, and the list panel records the shown file. Closing the view must show the main
 * shell again at the same bounds.
 */
package cvj2.app.gui.window.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.gui.window.WindowSelector;
import cvj2.app.gui.window.main.AppRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 画像を開くとビューウィンドウへ切り替わり、閉じるとメインウィンドウが元の大きさと位置で戻る */
public class ViewSwitchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensImageAndReturnsToMain() throws Throwable {
		File dir = tmp.newFolder("comics");
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "a.png"));
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), Config.createDefault());
		AppRunner.run(cmd -> {
			Shell main = WindowSelector.instance().getMainWindow().getShell();
			// The bounds are set, flushed and then read back, so the final comparison uses what
			// the platform applied rather than the requested numbers.
			main.setBounds(30, 40, 500, 400);
			AppRunner.flush();
			Rectangle before = main.getBounds();
			cmd.execCmd(Command.VIEW_ENTER_CHILD);
			// Both are needed: the static cmd shows the view window is up, and a non-null file
			// shows an image reached the panel state.
			AppRunner.waitUntil(() -> ViewWindow.MyAction.cmd != null && cmd.getCurrentListPanel().getViewPanelState().file != null);
			assertFalse(main.isVisible());
			assertEquals("a.png", cmd.getCurrentListPanel().getViewPanelState().file.getName());
			ViewWindow.MyAction.cmd.execCmd(Command.VIEW_CLOSE);
			AppRunner.flush();
			assertTrue(main.isVisible());
			assertEquals(before, main.getBounds());
		}, "-p", cfg.getPath(), dir.getPath());
	}
}
