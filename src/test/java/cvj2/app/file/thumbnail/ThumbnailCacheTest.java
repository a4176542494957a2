/*
 * Walks one shared disk thumbnail cache through a single sequence. At startup an unlisted old file
 * is swept, and put entries are found only by file and exact size. Shutdown writes the list file,
 * a file changed on disk misses, and a limit of one keeps the most recently used entry. A later
 * read-only initialize still sees entries on disk.
 */
package cvj2.app.file.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cvj2.app.ParseArg;
import cvj2.app.file.thumbnail.fs.FileCacheManager;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoFactory;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** サムネイルのディスクキャッシュ: 再起動後の検索、変更されたファイル、上限、起動時の掃除 */
public class ThumbnailCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Dimension SIZE = new Dimension(16, 16);

	private static ImageData image() {
		return new ImageData(8, 8, 24, new PaletteData(0xff0000, 0xff00, 0xff));
	}

	@Test
	public void diskCacheSavesFindsAndCleansUp() throws Exception {
		ParseArg.configDir = tmp.newFolder("cfg");
		File a = tmp.newFile("a.png");
		File b = tmp.newFile("b.png");
		Files.write(a.toPath(), new byte[] {1});
		Files.write(b.toPath(), new byte[] {2});
		// 一覧にない古いキャッシュファイルは起動時に掃除される
		File stray = new File(new File(ParseArg.configDir, "cache_file"), "00/stray.png");
		stray.getParentFile().mkdirs();
		Files.write(stray.toPath(), new byte[] {1});
		// Timestamp zero makes the stray file as old as possible, so the startup sweep treats it
		// as stale.
		stray.setLastModified(0);
		ThumbnailCache cache = ThumbnailCache.instance();
		cache.initialize(true);
		// The sweep runs in the background, so this polls up to 100 times at 50 ms, about five
		// seconds, before asserting.
		for (int i = 0; i < 100 && stray.exists(); i++) {
			Thread.sleep(50);
		}
		assertFalse(stray.exists());

		FileInfo fa = FileInfoFactory.create(a);
		cache.put(fa, SIZE, image());
		cache.put(FileInfoFactory.create(b), SIZE, image());
		assertNotNull(cache.find(FileInfoFactory.create(a), SIZE));
		assertTrue(cache.exists(fa, SIZE));
		// The same file at another size is a separate entry, so the lookup misses.
		assertNull(cache.find(fa, new Dimension(32, 32)));
		// 終了時の一覧が次の起動で読まれる
		cache.shutdown();
		String list = new String(Files.readAllBytes(new File(ParseArg.configDir, "cache_file/list.txt").toPath()));
		assertTrue(list, list.contains("16,16," + a.getAbsolutePath()) && list.contains("16,16," + b.getAbsolutePath()));

		// 変更されたファイルのサムネイルは使わない
		Files.write(b.toPath(), new byte[] {2, 3});
		assertNull(cache.find(FileInfoFactory.create(b), SIZE));

		// 上限を超えると、最も長く使われていないものから消える
		FileCacheManager.instance().setCacheLimit(1);
		assertEquals(1, cache.getAll().length);
		// a was looked up after b was put, so least-recently-used eviction removes b first.
		assertEquals(a.getAbsolutePath(), cache.getAll()[0].absolutePath);

		// 書き込み不可 (2つ目の起動) でも、ディスクのキャッシュを調べられる
		cache.initialize(false);
		assertTrue(cache.exists(fa, SIZE));
	}
}
