/*
 * Represents one page of a PDF as an image entry inside the PDF, which acts as a directory.
 * FileInfoPDFManager creates the pages, names each one by its zero-padded index and links it to
 * its FileInfoPDFRoot. newInstance finds such a page for a path whose parent is a .pdf file. The
 * public image methods all go through one private getImage, which borrows the shared document
 * through a reference count, converts the crop box to a pixel size, and renders only when it is
 * given an image buffer.
 */
package cvj2.file.fs;

import cvj2.img.ImageUtil;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class FileInfoPDF extends FileInfo {

    /**
     * Set by FileInfoPDFManager.getFileInfoPDFRoot right after construction; getParent and
     * getArchiveRoot return it, so it must be non-null for pages in use. Probe instances built in
     * findFileInfo leave it null.
     */
    FileInfoPDFRoot pdfRoot;

    /**
     * 0以上のファイルの親がPDFである場合はFileInfoPDFを返す、
     * そうでなければnull
     * @return (nullable) 
     */
    static FileInfoPDF newInstance(File f) {
        // Only the direct parent is checked, so book.pdf/00000003 qualifies but book.pdf/x/y does
        // not.
        File parentPdf = f.getParentFile();
        if (parentPdf == null) {
            return null;
        }

        if (parentPdf.isFile()
                && FileInfoPDFManager.isPDFFilename(parentPdf)) {

            assert (!parentPdf.equals(f));

            FileInfoPDFRoot root
                    = FileInfoPDFManager.getFileInfoPDFRoot(parentPdf);

            if (root == null) {
                return null;
            }

            // Returns null when f matches no page of the root's list, for example a page number
            // past the end of the document.
            return FileInfoPDFManager.findFileInfo(root, f);
        } else {
            return null;
        }
    }

    /**
     * Package-private so that pages are made by FileInfoPDFManager, which also uses it to build a
     * lookup probe.
     */
    FileInfoPDF(File f) {
        super(f);
    }

    /**
     * 
     * @return アーカイブに含まれる場合はtrue、それ以外の場合はfalse
     */
    @Override
    public boolean isArchiveChild() {
        return true;
    }

    @Override
    public FileInfo getParent() {
        assert pdfRoot != null;
        return pdfRoot;
    }

    @Override
    public FileInfoList getList() {
        // A page is a leaf, so asking for its children is an error; the message carries the page's
        // description.
        throw new RuntimeException(toString());
    }

    /**
     * Nothing is loaded from disk, because getFileInfoPDFRoot marks each page as initialized when
     * it creates it.
     */
    @Override
    protected void initAttribute() {
        // 処理不要
    }

    @Override
    public boolean isImageFile() {
        return true;
    }

    @Override
    public FileInfo getArchiveRoot() {
        return getParent();
    }

    @Override
    public BufferedImage getImage(
            Dimension targetSize
    ) throws IOException {

        // One-element arrays serve as out-parameters for the private getImage; a null dpi selects
        // the fit-to-targetSize branch.
        final BufferedImage[] retImg = new BufferedImage[1];
        final Dimension[] retSize = new Dimension[1];
        if(!getImage(
                null,
                targetSize,
                retImg,
                retSize
        )) {
            return null;
        }
        
        return retImg[0];
    }

    @Override
    public BufferedImage getImage(int dpi) throws IOException {
        
        BufferedImage[] retImg = new BufferedImage[1];
        Dimension[] retSize = new Dimension[1];
        if(!getImage(
                dpi,
                null,
                retImg,
                retSize
        )) {
            return null;
        }
        
        return retImg[0];
    }

    @Override
    public Dimension getImageSize(int dpi) throws IOException {

        final Dimension[] retSize = new Dimension[1];
        // A null image array makes getImage compute only the pixel size, without rendering the
        // page.
        if(!getImage(
                dpi,
                null,
                null,
                retSize
        )) {
            return null;
        }
        
        return retSize[0];
    }

    /**
     * Needs either a dpi or a targetSize, plus a non-null retSize; when dpi is given it wins and
     * targetSize is ignored. Reading or rendering failures surface as IOException.
     */
    private boolean getImage(
            Integer dpi,
            Dimension targetSize,
            BufferedImage[] retImg,
            Dimension[] retSize
    ) throws IOException {
        assert dpi != null || targetSize != null;
        assert retSize != null;

        synchronized (FILE_IO_SYNC_OBJ) {

            // The page index is parsed from the page's name, which getFileInfoPDFRoot builds as a
            // zero-padded number, so 00000003 selects the fourth page; a name that is not a number
            // throws NumberFormatException.
            final int i = Integer.parseInt(getName());
            FileInfoPDFManager.PDFRef pdf = null;
            try {
                // The document is looked up by the parent file, which is the PDF itself. It
                // carries one reference for this call, and the finally block gives that reference
                // back.
                pdf = FileInfoPDFManager.getPdfAndRef(file.getParentFile());
                assert pdf.getRefCount() > 0;

                final PDDocumentCatalog catalog = pdf.get().getDocumentCatalog();

                final List<?> pages = catalog.getAllPages();

                final PDPage page = (PDPage) pages.get(i);

                final PDRectangle rect = page.findCropBox();

                // PDF user space has 72 units per inch, so the crop box becomes thousandths of an
                // inch: a 612 by 792 box gives 8500 by 11000.
                final Dimension sizeInch1000 = new Dimension(
                        (int) (rect.getWidth() / 72.0 * 1000.0),
                        (int) (rect.getHeight() / 72.0 * 1000.0)
                );

                // retSizeを決定
                if (dpi != null) {
                    // Integer arithmetic truncates; the 8500 by 11000 page gives 850 by 1100
                    // pixels at 100 dpi and 816 by 1056 at 96 dpi.
                    retSize[0] = new Dimension(
                            dpi * sizeInch1000.width / 1000,
                            dpi * sizeInch1000.height / 1000
                    );
                } else {

                    // 100倍の解像度で計算してみて、
                    // targetSizeに収まる本来のdpiを求める
                    Dimension targetSize100 = new Dimension(
                            targetSize.width * 100,
                            targetSize.height * 100
                    );

                    retSize[0] = ImageUtil.calcImageFitSize(
                            sizeInch1000,
                            targetSize
                    );
                    final Dimension size100 = ImageUtil.calcImageFitSize(
                            sizeInch1000,
                            targetSize100
                    );
                    // The dpi is recovered from the width fitted to the hundredfold target: a
                    // fitted width of 85000 on an 8500-thousandth-inch page gives 85000 / 100 /
                    // 8.5 = 100. Working at the larger size keeps two more digits before the cast
                    // truncates.
                    dpi = (int) (size100.width / 100.0 / (sizeInch1000.width / 1000.0));
                }

                if (retImg != null) {
                    // Rendering is skipped when no image array is supplied, as in getImageSize.
                    retImg[0] = page.convertToImage(
                            BufferedImage.TYPE_INT_RGB,
                            dpi
                    );
                }
            } finally {
                // Released even when reading or rendering throws, so the document's count goes
                // back to its value before the call.
                if (pdf != null) {
                    pdf.unref();
                }
            }
        }
        return true;
    }
}
