/*
 * Stands for a zip file browsed as a directory. It reports itself as a directory, and as an
 * archive root unless the underlying path is a real directory. As an archive root it takes its
 * entry list lazily from the manager's cached root.
 */
package cvj2.file.fs;

import java.io.File;

public class FileInfoZipRoot extends FileInfoFs {

    FileInfoZipList zipList;

    FileInfoZipRoot(File f) {
        super(f);
    }

    /**
     * Returns true so that the zip can be opened like a folder; isArchiveRoot asks the filesystem
     * instead.
     */
    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public boolean isArchiveRoot() {
        if (super.isDirectory()) {
            return false;
        }
        return true;
    }

    @Override
    public FileInfoList getList() {
        if (!isArchiveRoot()) {
            // Attributeがキャッシュより使いまわされた場合、
            // FileInfoZipRootではzipListはnullのまま
            assert zipList == null;
            return super.getList();
        } else {

            // A root not built by the manager borrows the cached root's list. An unreadable
            // archive gets an empty list, which stays in place for later calls.
            if (zipList == null) {
                FileInfoZipRoot other
                        = FileInfoZipManager.getFileInfoZipRoot(file);

                if (other != null) {
                    zipList = other.zipList;
                }
                if (zipList == null) {
                    zipList = new FileInfoZipList(new FileInfoZip[0]);
                }
            }
            return zipList;
        }
    }
}
