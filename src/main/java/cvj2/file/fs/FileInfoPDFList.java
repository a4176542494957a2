/*
 * A fixed list of PDF page entries whose get returns them typed as FileInfoPDF.
 */
package cvj2.file.fs;

public class FileInfoPDFList extends FileInfoList {

    FileInfoPDFList(FileInfoPDF[] list) {
        super(list);
    }

    @Override
    public FileInfoPDF get(int i) {
        return (FileInfoPDF) super.get(i);
    }
}
