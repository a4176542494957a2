package cvj2.file.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** コピー・移動・削除の分岐と転送速度 */
public class FileOperationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 何も聞かれないはずのコピー */
	private static class Answer implements FileOperationCopy.Notify {
		public void fileProgress(File file, long copySize) {
		}

		public void fileFinish(File file, long copySize) {
		}

		public FileAnswer confirmExistFile(File dest) {
			throw new AssertionError(dest);
		}

		public DirAnswer confirmExistDir(File dest) {
			throw new AssertionError(dest);
		}
	}

	/**
	 * For moves, the overwrite question fails the test unless a subclass answers it.
	 */
	private static class MoveAnswer implements FileOperationMove.Notify {
		public void progress(File file) {
		}

		public boolean confirmOverwrite(File dest) {
			throw new AssertionError(dest);
		}
	}

	/**
	 * Answers yes to every delete question, so the whole tree goes without prompts.
	 */
	private static class DeleteAnswer implements FileOperationDelete.Notify {
		public void progressDir(File dir) {
		}

		public void progressFile(File file) {
		}

		public boolean askDelete(File child) {
			return true;
		}
	}

	/**
	 * Writes the two bytes 1, 2, which later checks compare against.
	 */
	private File file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[] {1, 2});
		return f;
	}

	@Test
	public void copyIntoItselfCopiesOneLevel() throws Exception {
		File a = tmp.newFolder("a");
		file(a, "x.txt");
		// Copying a into itself gives a/a containing only x.txt, so the new a/a is not copied
		// again into itself.
		assertTrue(new FileOperationCopy(new Answer(), () -> false).copy(new File[] {a}, a));
		assertArrayEquals(new String[] {"x.txt"}, new File(a, "a").list());
	}

	@Test
	public void cancelStopsTheCopy() throws Exception {
		File a = tmp.newFolder("a");
		File dest = tmp.newFolder("dest");
		file(a, "x.txt");
		// The cancel check returns true from the start, so copy returns false and dest stays
		// empty.
		assertFalse(new FileOperationCopy(new Answer(), () -> true).copy(new File[] {a}, dest));
		assertEquals(0, dest.list().length);
	}

	@Test
	public void movingOntoItselfIsRefused() throws Exception {
		File x = file(tmp.getRoot(), "x.txt");
		try {
			// Moving into the file's own folder must throw with this message; the same file then
			// moves into dest.
			new FileOperationMove(new MoveAnswer(), () -> false).tryMove(new File[] {x}, tmp.getRoot());
			fail();
		} catch (FileOperationException e) {
			assertEquals("移動元と移動先が同じディレクトリです", e.getMessage());
		}
		File dest = tmp.newFolder("dest");
		assertTrue(new FileOperationMove(new MoveAnswer(), () -> false).move(new File[] {x}, dest));
		assertTrue(new File(dest, "x.txt").isFile() && !x.exists());
	}

	@Test
	public void aFailedOverwriteKeepsTheOldFile() throws Exception {
		// /proc/self/mem opens, but reading it from the start fails with an I/O error
		File dest = tmp.newFolder("dest");
		File old = new File(dest, "mem");
		Files.write(old.toPath(), new byte[] {7});
		// Answers OverWrite for the existing mem in dest, so the copy tries to replace it, and the
		// read error must leave the byte 7 in place.
		FileOperationCopy op = new FileOperationCopy(new Answer() {
			public FileAnswer confirmExistFile(File d) {
				return FileAnswer.OverWrite;
			}
		}, () -> false);
		try {
			op.copy(new File[] {new File("/proc/self/mem")}, dest);
			fail();
		} catch (IOException e) {
			assertArrayEquals(new byte[] {7}, Files.readAllBytes(old.toPath()));
		}
	}

	@Test
	public void aFailedMoveOntoAFilePutsItBack() throws Exception {
		File x = file(tmp.getRoot(), "x.txt");
		try {
			// Moving x into its own folder with overwrite allowed must throw, and x must still
			// hold 1, 2.
			new FileOperationMove(new MoveAnswer() {
				public boolean confirmOverwrite(File dest) {
					return true;
				}
			}, () -> false).move(new File[] {x}, tmp.getRoot());
			fail();
		} catch (FileOperationException e) {
			assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(x.toPath()));
		}
	}

	@Test
	public void deleteRemovesTheTree() throws Exception {
		File a = tmp.newFolder("a");
		file(tmp.newFolder("a", "b"), "y.txt");
		FileOperationDelete op = new FileOperationDelete(new DeleteAnswer(), () -> false);
		// The count is 3 for a, a/b and a/b/y.txt, so folders are counted along with files.
		assertEquals(3, op.count(new File[] {a}));
		assertTrue(op.delete(new File[] {a}));
		assertFalse(a.exists());
	}

	@Test
	public void bytesPerSecondCountsTheSpanOfTheWindows() throws Exception {
		BPSCount bps = new BPSCount(50, 10);
		long first = 0;
		long last = 0;
		for (int i = 0; i < 5; i++) {
			bps.add(1000);
			last = System.currentTimeMillis();
			// first is taken after the second add (i == 1), so the span covers the three adds that
			// follow.
			if (i == 1) {
				first = last;
			}
			Thread.sleep(100);
		}
		// 1回目の窓の後の 3000 バイトを、最初と最後の窓の間の時間で
		double expected = 3000.0 * 1000 / (last - first);
		long rate = bps.getBPS();
		assertTrue(rate + " / " + expected, Math.abs(rate - expected) < expected * 0.2);
	}
}
