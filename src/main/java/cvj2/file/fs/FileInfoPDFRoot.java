/*
 * Stands for a PDF file browsed as a directory of pages. It reports itself as a directory, and as
 * an archive root unless the underlying path is a real directory. As an archive root it takes its
 * page list lazily from FileInfoPDFManager's cached root.
 */
package cvj2.file.fs;

import java.io.File;

public class FileInfoPDFRoot extends FileInfoFs {

    FileInfoPDFList pdfList;

    FileInfoPDFRoot(File f) {
        super(f);
    }

    /**
     * Returns true so that a PDF file can be opened like a folder; isArchiveRoot uses the
     * filesystem's own answer instead.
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
            // FileInfoPDFRootではpdfListはnullのまま
            assert pdfList == null;
            return super.getList();
        } else {

            // A root built elsewhere has no list, so it borrows the one held by the manager's
            // cached root. If the PDF cannot be read, an empty list is stored and reused on later
            // calls.
            if (pdfList == null) {
                FileInfoPDFRoot other
                        = FileInfoPDFManager.getFileInfoPDFRoot(file);

                if (other != null) {
                    pdfList = other.pdfList;
                }
                if (pdfList == null) {
                    pdfList = new FileInfoPDFList(new FileInfoPDF[0]);
                }
            }
            return pdfList;
        }
    }
}
