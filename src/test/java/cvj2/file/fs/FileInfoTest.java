/*
 * Checks how FileInfo lists folders, zip files and PDFs, and how the entries are ordered. Ordering
 * comes from the static FileInfo.cmp comparator, so each test that depends on order sets it first.
 * The zip test also switches the static zip name encoding between reads. Listings are turned into
 * name lists by names() and compared as strings.
 */
package cvj2.file.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** フォルダ・zip・PDF の一覧と並び順 */
public class FileInfoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copies the names of dir's list entries in list order, for comparison against an expected
	 * string.
	 */
	private static List<String> names(FileInfo dir) {
		List<String> ret = new ArrayList<String>();
		FileInfoList list = dir.getList();
		for (int i = 0; i < list.size(); i++) {
			ret.add(list.get(i).getName());
		}
		return ret;
	}

	/**
	 * Creates each name as a one-byte file and returns dir so the result can go straight into
	 * FileInfoFactory.create.
	 */
	private File touch(File dir, String... names) throws Exception {
		for (String n : names) {
			Files.write(new File(dir, n).toPath(), new byte[] {1});
		}
		return dir;
	}

	@Test
	public void customSortOrderOfMixedNames() throws Exception {
		// customCmp is set up before a CUSTOM comparator is installed. The expected order is the
		// underscore name, then the full-width digit, then A.txt and b.txt, then ねこ before ネコ2.
		FileInfoComparator.customCmp.init(true, true, true, true, null, true);
		FileInfo.cmp = new FileInfoComparator(FileInfoComparator.Type.CUSTOM);
		File dir = touch(tmp.newFolder(), "b.txt", "A.txt", "_x.txt", "ネコ2", "ねこ", "２.txt");
		assertEquals("[_x.txt, ２.txt, A.txt, b.txt, ねこ, ネコ2]", names(FileInfoFactory.create(dir)).toString());
	}

	@Test
	public void listFollowsANewComparator() throws Exception {
		File dir = touch(tmp.newFolder(), "B", "a", "C");
		// Code-point order puts upper case first: B (0x42) and C (0x43) come before a (0x61).
		FileInfo.cmp = new FileInfoComparator(FileInfoComparator.Type.UNICODE);
		assertEquals("[B, C, a]", names(FileInfoFactory.create(dir)).toString());
		// After the static comparator is swapped, a new listing follows it. The two checks give
		// the JAVA order a, B, C, so the separately created C is found at index 2.
		FileInfo.cmp = new FileInfoComparator(FileInfoComparator.Type.JAVA);
		FileInfoList list = FileInfoFactory.create(dir).getList();
		assertEquals("a", list.get(0).getName());
		assertEquals(2, list.find(FileInfoFactory.create(new File(dir, "C"))));
	}

	@Test
	public void zipFilesAreFolders() throws Exception {
		FileInfo.cmp = new FileInfoComparator(FileInfoComparator.Type.UNICODE);
		File sjis = new File(tmp.getRoot(), "sjis.zip");
		try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(sjis)) {
			// Names are written as MS932 without the language encoding flag, so a reader must be
			// told the encoding to decode them.
			out.setEncoding("MS932");
			out.setUseLanguageEncodingFlag(false);
			out.putArchiveEntry(new ZipArchiveEntry("猫/ねこ.jpg"));
			out.write(1);
			out.closeArchiveEntry();
		}
		File utf8 = new File(tmp.getRoot(), "utf8.zip");
		// java.util.zip writes entry names in UTF-8.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(utf8))) {
			out.putNextEntry(new ZipEntry("冒険.png"));
			out.write(1);
		}
		// Text that is not a zip archive; its listing is expected to be empty rather than to
		// throw.
		Files.write(new File(tmp.getRoot(), "broken.zip").toPath(), "not a zip".getBytes());

		// The static encoding is set to match the archive before create. The folder 猫 appears as
		// the only top-level entry even though the archive holds only a file entry under it.
		FileInfoZipManager.encoding = "MS932";
		FileInfo root = FileInfoFactory.create(sjis);
		assertTrue(root.isArchiveRoot());
		assertEquals("[猫]", names(root).toString());
		assertEquals("[ねこ.jpg]", names(root.getList().get(0)).toString());
		FileInfoZipManager.encoding = "UTF-8";
		// 一覧済みのエントリは、読んだときの文字コードで開く
		try (InputStream in = root.getList().get(0).getList().get(0).openStream()) {
			// The single byte written into the entry, 1, is read back.
			assertEquals(1, in.read());
		}
		// With the encoding now UTF-8, the second zip lists its name correctly.
		assertEquals("[冒険.png]", names(FileInfoFactory.create(utf8)).toString());
		assertEquals("[]", names(FileInfoFactory.create(new File(tmp.getRoot(), "broken.zip"))).toString());
	}

	@Test
	public void pdfPagesAreAFolderOfImages() throws Exception {
		File pdf = new File(tmp.getRoot(), "doc.pdf");
		PDDocument doc = new PDDocument();
		for (int i = 0; i < 3; i++) {
			doc.addPage(new PDPage());
		}
		doc.save(pdf.getPath());
		doc.close();
		// Each blank PDPage becomes one image entry, so three pages give three entries.
		FileInfo root = FileInfoFactory.create(pdf);
		assertEquals(3, root.getList().size());
		assertTrue(root.getList().get(1).isImageFile());
		// 同じPDFは一度だけ読み、同じページを返す
		assertSame(root.getList().get(1), FileInfoFactory.create(pdf).getList().get(1));
		// 空のパスワードで開けないPDFにはページがない
		File locked = new File(tmp.getRoot(), "locked.pdf");
		doc = new PDDocument();
		doc.addPage(new PDPage());
		doc.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
		doc.save(locked.getPath());
		doc.close();
		assertEquals(0, FileInfoFactory.create(locked).getList().size());
	}
}
