/*
 * Walks one view window session through most view commands on a tree of two image folders and a
 * zip. Commands go through the view window's static command handler. exec waits for the background
 * image loader to drain, so each assertion sees the loaded result. The list panel's view panel
 * state is the shared record read after each step: file and file2, zoom level, scroll location,
 * rotation and the two-page flags. The session also goes into fullscreen and back, crosses folders
 * into the zip, and copies, renames and deletes files before returning to the main window.
 */
package cvj2.app.gui.window.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cvj2.app.Config;
import cvj2.app.Main;
import cvj2.app.command.Command;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.app.gui.widgets.ViewPanelState;
import cvj2.app.gui.window.WindowSelector;
import cvj2.app.gui.window.main.AppRunner;
import cvj2.gui.swt.dnd.MyFileTransfer;
import cvj2.gui.swt.widgets.DoubleBufferedCanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ビューウィンドウ: 画像の移動、ズーム、スクロール、回転、2ページ、画像情報、フルスクリーン、フォルダ移動、zip、ファイル操作 */
public class ViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a PNG of the given size, made from a fresh BufferedImage, and returns its file.
	 */
	private static File png(File dir, String name, int w, int h) throws Exception {
		File f = new File(dir, name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/**
	 * Set inside the running app and read by state() and shown() in every later step.
	 */
	private ListPanel lp;

	private ViewPanelState state() {
		return lp.getViewPanelState();
	}

	private String shown() {
		// Waits first because file stays null until the view panel has something to show.
		AppRunner.waitUntil(() -> state().file != null);
		return state().file.getName();
	}

	/** ビューウィンドウが開いてタブができるまで待つ */
	private static void waitForViewWindow() {
		// Scans all open shells for one whose data is a ViewWindow with at least one tab, and also
		// requires the static handler that exec uses.
		AppRunner.waitUntil(() -> java.util.Arrays.stream(Display.getDefault().getShells())
				.anyMatch(s -> s.getData() instanceof ViewWindow && ((ViewWindow) s.getData()).getTabFolder().getItemCount() > 0
						&& ViewWindow.MyAction.cmd != null));
	}

	/** コマンドを実行し、画像の読み込みが済むまで待つ */
	private static void exec(Command c) {
		ViewWindow.MyAction.cmd.execCmd(c);
		AppRunner.flush();
		// Waits until no job is queued or running in the loader, then flushes again so any UI work
		// left by those loads runs before the caller asserts.
		AppRunner.waitUntil(() -> BackgroundImageLoader.instance().getWaitNum() + BackgroundImageLoader.instance().getRunNum() == 0);
		AppRunner.flush();
	}

	@Test
	public void viewImages() throws Throwable {
		File root = tmp.newFolder("root");
		File ch1 = new File(root, "ch1");
		ch1.mkdir();
		for (String n : new String[] {"a.png", "b.png", "c.png", "d.png"}) {
			// Each width is 300 plus the first character's code, for example 397 for a.png and 400
			// for d.png, so no two images share a size.
			png(ch1, n, 300 + n.charAt(0), 200);
		}
		File ch2 = new File(root, "ch2");
		ch2.mkdir();
		png(ch2, "e.png", 1600, 1200);
		png(ch2, "f.png", 100, 100);
		// A zip with one PNG entry; VIEW_NEXT_DIR enters it like a folder after ch2.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(root, "ch3.zip")))) {
			out.putNextEntry(new ZipEntry("z.png"));
			ImageIO.write(new BufferedImage(50, 80, BufferedImage.TYPE_INT_RGB), "png", out);
		}
		Config conf = Config.createDefault();
		conf.setViewWindowMoveCursorColumnDelay(0);
		conf.setViewWindowMoveCursorRowDelay(0);
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), conf);
		AppRunner.run(cmd -> {
			lp = cmd.getCurrentListPanel();
			cmd.execCmd(Command.VIEW_ENTER_CHILD);
			waitForViewWindow();
			assertEquals("a.png", shown());
			// 次の画像を背景で読み込む
			AppRunner.waitUntil(() -> BackgroundImageLoader.instance().findViewCache(lp.getModel().getSortedList().get(1)) != null);
			exec(Command.VIEW_IMAGE_NEXT_COLUMN);
			assertEquals("b.png", shown());
			exec(Command.VIEW_IMAGE_TAIL);
			assertEquals("d.png", shown());
			exec(Command.VIEW_IMAGE_PREV_COLUMN);
			assertEquals("c.png", shown());
			exec(Command.VIEW_IMAGE_TOP);
			assertEquals("a.png", shown());

			exec(Command.VIEW_ZOOM_IN);
			assertEquals(1, state().zoom.getLevel());
			// 拡大した画像が読み込まれると下へ動ける
			AppRunner.waitUntil(() -> {
				exec(Command.VIEW_ZOOM_MOVE_DOWN);
				return state().location.getLocation().y != 0;
			});
			exec(Command.VIEW_ZOOM_MOVE_CENTER);
			assertEquals(0.0, state().location.getLocation().y, 0);
			exec(Command.VIEW_ZOOM_OUT);
			assertEquals(0, state().zoom.getLevel());
			exec(Command.VIEW_ZOOM_ORIGINAL_SIZE);
			assertTrue(state().originalSize);
			exec(Command.VIEW_ZOOM_FIT_TO_WINDOW);
			assertFalse(state().originalSize);

			exec(Command.VIEW_ROTATE);
			// One quarter turn leaves the image not horizontal, and the reverse turn brings the
			// rotation back to 0.
			assertTrue(state().rotate.isHorizontal() == false);
			exec(Command.VIEW_ROTATE_REVERSE);
			assertEquals(0, state().rotate.getRotate());

			exec(Command.VIEW_TOGGLE_2PAGE_MODE);
			assertTrue(state().page2);
			// In two-page mode the second slot fills with b.png, the file after a.png.
			AppRunner.waitUntil(() -> state().file2 != null && state().file2.getName().equals("b.png"));
			exec(Command.VIEW_TOGGLE_2PAGE_RL);
			assertTrue(state().page2Reverse);
			// The second toggle turns two-page mode off again before the image info check.
			exec(Command.VIEW_TOGGLE_2PAGE_MODE);
			exec(Command.VIEW_SHOW_IMAGE_INFO);
			assertTrue(Config.get().viewWindowShowImageInfo);

			// フルスクリーンへ、そしてキー F11 で新しいビューウィンドウへ戻る
			ViewWindowCommandHandler windowed = ViewWindow.MyAction.cmd;
			exec(Command.VIEW_SWITCH_FULLSCREEN);
			ViewWindowFullscreen full = (ViewWindowFullscreen) java.util.Arrays.stream(Display.getDefault().getShells())
					.filter(s -> s instanceof ViewWindowFullscreen).findFirst().get();
			assertTrue(Config.get().viewWindowFullscreen);
			Event key = new Event();
			key.keyCode = SWT.F11;
			// F11 goes to the canvas whose class is exactly DoubleBufferedCanvas, which skips any
			// subclasses among the canvases found.
			AppRunner.findAll(full.getViewPanel(), DoubleBufferedCanvas.class).stream()
					.filter(c -> c.getClass() == DoubleBufferedCanvas.class).findFirst().get().notifyListeners(SWT.KeyDown, key);
			AppRunner.waitUntil(() -> ViewWindow.MyAction.cmd != windowed);
			waitForViewWindow();
			assertFalse(Config.get().viewWindowFullscreen);

			// From ch1, the next folder is ch2, opening at e.png, and the one after that is the
			// zip, showing z.png.
			exec(Command.VIEW_NEXT_DIR);
			assertEquals("e.png", shown());
			exec(Command.VIEW_NEXT_DIR);
			assertEquals("z.png", shown());

			exec(Command.EDIT_COPY);
			// The copied path is the zip path joined with the entry name, so an entry inside an
			// archive is addressed as if the zip were a folder.
			assertEquals("[" + new File(root, "ch3.zip/z.png").getAbsolutePath() + "]",
					"" + ((cvj2.gui.swt.dnd.MyFileTransferData) Main.getClipboard().getContents(MyFileTransfer.getInstance())).files);
			// Back in ch2 on e.png. The rename handler types e2.png, and once the delete is
			// confirmed with OK the view moves on to f.png, the next name.
			exec(Command.VIEW_PREV_DIR);
			AppRunner.inputWhenShown("名称変更", "e2.png");
			exec(Command.EDIT_RENAME);
			assertTrue(new File(ch2, "e2.png").isFile());
			AppRunner.answerWhenShown("削除", "OK");
			exec(Command.EDIT_DELETE);
			assertFalse(new File(ch2, "e2.png").exists());
			assertEquals("f.png", shown());

			exec(Command.VIEW_ZOOM_FIT_TO_WINDOW_OR_RETURN_MAIN);
			assertTrue(WindowSelector.instance().getMainWindow().getShell().isVisible());
		}, "-p", cfg.getPath(), ch1.getPath());
	}
}
