/*
 * Represents a file or folder stored inside a zip archive. FileInfoZipManager builds the whole
 * tree at once and fills in attributes, parent, entry name, encoding and child list, so nothing is
 * read from the archive until openStream is called. newInstance maps a path below a .zip file to
 * its node by loading the archive's root and searching its tree. Each opened stream owns its own
 * ZipFile and closes it when the stream is closed.
 */
package cvj2.file.fs;

import cvj2.file.util.FileUtil;
import cvj2.file.util.ZipFile;
import cvj2.img.ImageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import org.apache.commons.io.IOUtils;

public class FileInfoZip extends FileInfo {

    /**
     * ファイルの親がzipである場合はFileInfoZipを返す、
     * そうでなければnull
     * @return (nullable)
     */
    static FileInfoZip newInstance(File f) {
        // The ancestor returned by FileUtil.getExistParentInFs must be a .zip file; if it is not,
        // or it is null, the path is not treated as inside an archive.
        File parentZip = FileUtil.getExistParentInFs(f);
        if (parentZip == null) {
            return null;
        }

        if (parentZip.isFile() && FileInfoZipManager.isZipFilename(parentZip)) {

            assert (!parentZip.equals(f));

            FileInfoZipRoot zipRoot = FileInfoZipManager.getFileInfoZipRoot(parentZip);

            if (zipRoot == null) {
                return null;
            }

            // Entries may be nested, so the search walks the tree; null means no entry has that
            // path.
            return FileInfoZipManager.findFileInfo(zipRoot, f);
        } else {
            return null;
        }
    }

    /**
     * zipRoot is the archive file on disk; parent is either the FileInfoZipRoot or the enclosing
     * folder entry.
     */
    File zipRoot;
    FileInfo parent;
    /**
     * The entry name with any leading and trailing slash removed, such as dir/img.jpg; openStream
     * passes it to getEntry.
     */
    String zipEntryName;
    /** zipEntryName を読み出したときのアーカイブの文字コード */
    String encoding;
    /**
     * Null for entries that are not directories, and getList asserts that it is set.
     */
    FileInfoZipList list;

    FileInfoZip(File f) {
        super(f);
    }

    /**
     * アーカイブに含まれる場合はtrue、それ以外の場合はfalse
     */
    @Override
    public boolean isArchiveChild() {
        return true;
    }

    @Override
    public FileInfo getParent() {
        assert parent != null;
        return parent;
    }

    @Override
    public FileInfoZipList getList() {
        assert list != null;
        return list;
    }

    @Override
    protected void initAttribute() {
        // 処理不要
    }

    @Override
    public boolean isImageFile() {
        // A directory never counts as an image, even when its name ends in an image extension.
        if (!isDirectory() && ImageUtil.isImgFileName(getName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public InputStream openStream() throws IOException {
        ZipEntryInputStream stream;

        synchronized (FILE_IO_SYNC_OBJ) {
            // Each stream opens its own ZipFile, which stays open until the stream is closed. It
            // is opened with the encoding the entry name was read with, so a later change of the
            // setting does not break the lookup.
            ZipFile zip = ZipFile.newInstance(zipRoot, encoding);

            try {
                ZipEntry ze = zip.getEntry(zipEntryName);

                if (ze == null) {
                    throw new ZipException(toString() + ": "
                            + zipRoot.getAbsolutePath() + "#" + zipEntryName + " is not found");
                }

                stream = new ZipEntryInputStream(
                        new BufferedInputStream(zip.getInputStream(ze)),
                        zip
                );
            } catch (IOException | RuntimeException e) {
                // ストリームを作れなかったときは、ここで閉じる
                IOUtils.closeQuietly(zip);
                throw e;
            }
        }

        return stream;
    }

    /**
     * Ties the lifetime of the ZipFile to the entry stream wrapped around it.
     */
    private static class ZipEntryInputStream extends FilterInputStream {

        private ZipFile zip;

        protected ZipEntryInputStream(
                InputStream in,
                ZipFile zip
        ) {
            super(in);
            this.zip = zip;
        }

        @Override
        public void close() throws IOException {
            try {
                // The archive is closed even if closing the entry stream throws, and any error
                // from closing it is swallowed.
                super.close();
            } finally {
                IOUtils.closeQuietly(zip);
            }
        }
    }

    @Override
    public FileInfo getArchiveRoot() {
        // Returns a FileInfo for the archive file itself, built through FileInfoFactory.
        return FileInfoFactory.create(zipRoot);
    }
}
