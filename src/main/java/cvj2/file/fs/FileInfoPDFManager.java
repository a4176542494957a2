/*
 * Turns a PDF file into a browsable tree: one FileInfoPDFRoot whose children are one FileInfoPDF
 * per page. Opened PDDocument objects are shared between callers. infoCache keeps built roots by
 * file, while pdfCache keeps reference-counted PDFRef wrappers, so a document is loaded once and
 * closed only after the cache and every borrower have released it. Each caller of getPdfAndRef
 * takes a reference and must unref it in a finally block.
 */
package cvj2.file.fs;

import cvj2.file.util.FileUtil;
import cvj2.util.CacheMap;
import cvj2.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.exceptions.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * PDFの変換を行う。
 *
 */
public class FileInfoPDFManager {

    /**
     * Page names are the zero-based index padded to eight digits, so page 12 becomes 00000012;
     * FileInfoPDF parses the name back into the index.
     */
    private static final String PAGE_NAME_FORMAT = "%08d";

    /**
     * Gives back the reference that getPdfAndRef took on the cache's behalf when it put the entry;
     * a failed close is rethrown unchecked.
     */
    private static class PDDocRemoveCallback implements
            CacheMap.RemoveCallback<File, PDFRef> {

        @Override
        public void removed(File file, PDFRef doc) {

            Log.start(file, doc);
            
            try {
                doc.unref();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }
    }
    public static final CacheMap<File, FileInfoPDFRoot> infoCache
            = new CacheMap<>(32);

    public static final CacheMap<File, PDFRef> pdfCache = new CacheMap<>(
            3,
            new PDDocRemoveCallback(),
            true
    );

    /**
     * Wraps a PDDocument with a count of its holders. When the count falls to zero the document is
     * closed and dropped; after that ref returns false and the wrapper cannot be revived.
     */
    static class PDFRef {

        private PDDocument pdf;
        private int refCount = 0;
        
        public PDFRef(PDDocument pdf) {
            this.pdf = pdf;
        }

        /**
         * Returns false once the document has been closed, which tells getPdfAndRef to load a
         * fresh copy instead of reusing this wrapper.
         */
        public synchronized boolean ref() {
            if(pdf == null) {
                return false;
            }
            
            refCount++;
            return true;
        }

        /**
         * Each successful ref must be matched by exactly one unref, and the last one closes the
         * document. Example: a fresh load holds 2, the caller's release leaves 1, and the cache's
         * release closes it.
         */
        public synchronized void unref() throws IOException {
            assert refCount > 0;
            refCount--;
            if (refCount > 0) {
                return;
            }
            pdf.close();
            pdf = null;
        }
        
        synchronized int getRefCount() {
            return refCount;
        }
        
        /**
         * Valid only while the caller holds a reference; otherwise the document may already be
         * closed and null.
         */
        synchronized PDDocument get() {
            assert refCount > 0;
            return pdf;
        }
    }

    // 子はこのクラスの外部からは直接インスタンス化できないよう隠蔽する。
    // 親はすべてのサブ画像へリンクを持つ
    /**
     * 文書ファイルのルートキャッシュ
     * @param file PDFファイルを指すファイル
     * @return (nullable) 文書ファイルがPDFファイルだった場合は文書ファイルのインスタンス。
     * 失敗した場合はnull
     */
    static FileInfoPDFRoot getFileInfoPDFRoot(File file) {

        Log.start(file);
        assert file != null;

        // A cached root is returned without touching the document.
        FileInfoPDFRoot fi = infoCache.get(file);
        if (fi != null) {
            return fi;
        }

        // キャッシュにない場合、新しいファイルをつくる。
        PDFRef pdf = null;
        try {
            pdf = getPdfAndRef(file);
            assert pdf.getRefCount() > 0;

            FileInfoPDFRoot fileInfoRoot = null;
                
            final List<?> pages = pdf.get().getDocumentCatalog().getAllPages();
            final FileInfoPDF[] list = new FileInfoPDF[pages.size()];

            // Each page is linked to the root and marked as initialized before the list is
            // attached, so pages never load attributes of their own.
            fileInfoRoot = new FileInfoPDFRoot(file);

            // ページごとに子インスタンスを生成
            for (int i = 0; i < pages.size(); i++) {
                // The child path is the PDF path plus the page name, for example book.pdf/00000000
                // for the first page.
                list[i] = new FileInfoPDF(new File(file, String.format(PAGE_NAME_FORMAT, i)));
                list[i].pdfRoot = fileInfoRoot;
                list[i].isAttributeInitialized = true;
            }

            fileInfoRoot.pdfList = new FileInfoPDFList(list);
            // Only a fully built root is cached; on IOException nothing is stored and null is
            // returned, so the next call tries again.
            infoCache.put(file, fileInfoRoot);

            return fileInfoRoot;

        } catch (IOException e) {
            Log.w(e);
            return null;
        } finally {
            // Releases the caller's reference whether building succeeded or not; the document
            // stays open through the cache's own reference.
            try {
                if (pdf != null) {
                    pdf.unref();
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Returns the document with one reference added for the caller, who must unref it. A cached
     * wrapper is reused only if it can still be referenced; a closed one falls through to a new
     * load, which replaces the cache entry.
     */
    static PDFRef getPdfAndRef(final File file) throws IOException {

        PDFRef ref = pdfCache.get(file);
        if (ref != null) {
            if(ref.ref()) {
                return ref;
            }
        }

        // Loading and decryption run under the shared file I/O lock.
        synchronized (FileInfo.FILE_IO_SYNC_OBJ) {
            // PDF読み込み。
            final PDDocument pdf = PDDocument.load(file);

            // A document that cannot be decrypted with an empty password is closed and not cached;
            // the failure reaches the caller as an IOException.
            if (pdf.isEncrypted()) {
                try {
                    pdf.decrypt("");

                } catch (CryptographyException | InvalidPasswordException | IOException e) {
                    Log.e(e);
                    pdf.close();
                    throw new IOException(e);
                }
            }

            // キャッシュ用と呼び出し元用に2回参照する
            ref = new PDFRef(pdf);
            // A fresh wrapper starts at zero, so after these two calls the count is 2. One
            // reference belongs to pdfCache and is released by PDDocRemoveCallback; the other goes
            // to the caller.
            if(!ref.ref()) {
                throw new RuntimeException("bug");
            }
            if(!ref.ref()) {
                throw new RuntimeException("bug");
            }
            
            pdfCache.put(file, ref);
            return ref;
        }
    }

    /**
     * Looks the page up with a probe FileInfoPDF built for f; a negative index from find means no
     * page has that path, and null is returned.
     */
    static FileInfoPDF findFileInfo(
            FileInfoPDFRoot pdfRoot,
            File f
    ) {
        final FileInfoPDFList list = (FileInfoPDFList) pdfRoot.getList();
        final int i = list.find(new FileInfoPDF(f));
        if (i < 0) {
            return null;
        }
        return list.get(i);
    }

    /**
     * The match ignores case, so report.PDF qualifies; a name without an extension does not.
     */
    static boolean isPDFFilename(final File f) {
        final String ext = FileUtil.splitBasenameExt(f)[1];
        if (ext.length() == 0) {
            return false;
        }
        return ext.equalsIgnoreCase(".pdf");
    }
}
