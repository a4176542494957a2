/*
 * Exercises thumbnail display and the thumbnail disk cache in a running app opened on a folder
 * that holds an image, a nested tree of image folders and a text file. The test switches to
 * thumbnail mode and waits for the background loader to cache thumbnails for the first two sorted
 * entries and for exactly one disk-cache entry. It then checks that the size grows and shrinks and
 * that list mode returns. Two dialogs are driven by handlers registered before their commands: the
 * cache list dialog deletes the entry, and the bulk registration dialog scans all depths including
 * image files. The result dialog's labels and the cache list file are checked after exit.
 */
package cvj2.app.gui.window.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.file.thumbnail.ThumbnailCache;
import cvj2.app.gui.widgets.ListPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.swt.custom.CLabel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** サムネイル表示、ディスクキャッシュ、サムネイル一覧ダイアログ、一括登録 */
public class ThumbnailTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void thumbnails() throws Throwable {
		File dir = tmp.newFolder("comics");
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "a.png"));
		File sub = new File(dir, "sub");
		sub.mkdir();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(sub, "b.png"));
		File deep = new File(sub, "deep");
		deep.mkdir();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(deep, "c.png"));
		// Not an image, so it must not be counted among the registered image files checked at the
		// end.
		Files.write(new File(dir, "x.txt").toPath(), new byte[] {1});
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), Config.createDefault());
		final StringBuilder result = new StringBuilder();
		AppRunner.run(cmd -> {
			ListPanel lp = cmd.getCurrentListPanel();
			int size = Config.get().getMainWindowThumbnailSizeX();
			cmd.execCmd(Command.VIEW_THUMBNAIL_MODE);
			assertTrue(lp.isThumbnailMode());
			// 画像とフォルダ(中の最初の画像)のサムネイルが背景で読まれ、フォルダのものはディスクにも保存される
			AppRunner.waitUntil(() -> BackgroundImageLoader.instance().existsInThumbCache(lp.getModel().getSortedList().get(0))
					&& BackgroundImageLoader.instance().existsInThumbCache(lp.getModel().getSortedList().get(1)));
			AppRunner.waitUntil(() -> ThumbnailCache.instance().getAll().length == 1);
			cmd.execCmd(Command.VIEW_THUMBNAIL_SIZE_EXPAND);
			// Expanding and then shrinking must give back the exact starting width, so the two
			// steps are symmetric.
			assertTrue(Config.get().getMainWindowThumbnailSizeX() > size);
			cmd.execCmd(Command.VIEW_THUMBNAIL_SIZE_SHRINK);
			assertEquals(size, Config.get().getMainWindowThumbnailSizeX());
			cmd.execCmd(Command.VIEW_LIST_MODE);
			assertFalse(lp.isThumbnailMode());

			// 一覧ダイアログで1件消す
			AppRunner.whenShown("サムネイルキャッシュファイル一覧", dlg -> {
				AppRunner.press(dlg, "削除");
				AppRunner.press(dlg, "OK");
			});
			cmd.execCmd(Command.EDIT_THUMBNAIL);
			assertEquals(0, ThumbnailCache.instance().getAll().length);

			// 一括登録: 深さ無制限、画像ファイルも
			AppRunner.whenShown("サムネイル一括登録", dlg -> {
				// -1 on the first spinner selects unlimited depth, so the scan reaches deep/c.png,
				// two levels below the start folder.
				AppRunner.findAll(dlg, org.eclipse.swt.widgets.Spinner.class).get(0).setSelection(-1);
				// The checkbox is found by the start of its label, and the first match is ticked.
				AppRunner.findAll(dlg, org.eclipse.swt.widgets.Button.class).stream()
						.filter(b -> b.getText().startsWith("画像ファイル (")).findFirst().get().setSelection(true);
				AppRunner.press(dlg, "OK");
			});
			// Collects the text of every CLabel in the result dialog so the count can be checked
			// after the app exits.
			AppRunner.closeDialogWhenShown("サムネイル登録結果", dlg -> AppRunner.findAll(dlg, CLabel.class).forEach(l -> result.append(l.getText())));
			cmd.execCmd(Command.EDIT_ADD_THUMBNAIL);
		}, "-p", cfg.getPath(), dir.getPath());
		// Three images: a.png, sub/b.png and sub/deep/c.png. Passing the collected text as the
		// message shows it if the check fails.
		assertTrue(result.toString(), result.toString().contains("画像ファイル数: 3"));
		// The cache_file/list.txt index under the config folder must name the deepest image, which
		// shows the unlimited depth took effect.
		assertTrue(new String(Files.readAllBytes(new File(cfg, "cache_file/list.txt").toPath())).contains("c.png"));
	}
}
