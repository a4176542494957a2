/*
 * Describes one image load request: a file or directory, an optional second page file, a rotation,
 * and a target size or a zoom ratio (at least one of them). It also serves as the image cache key.
 * compareTo orders by files, then rotation, then target size, then zoom. A null second file, size
 * or zoom sorts before a non-null one. equals means compareTo returns zero. The thumbnail flags
 * take no part in comparison, so a thumbnail key equals a normal key with the same file, rotation
 * and size.
 */
package cvj2.app.file.imgload;

import cvj2.app.Config;
import cvj2.file.fs.FileInfo;
import cvj2.img.ImageRotate;

import java.awt.Dimension;

/**
 * 画像ロードプロパティ。
 * 2ファイル指定している場合、画像サイズは合成後のサイズとする。
 * 
 */
public class ImageLoadProperty implements Comparable<ImageLoadProperty> {

    // 表示対象のファイル。
    // 必須。ディレクトリも許容する。
    private FileInfo fileOrDir;

    // 表示対象のファイル2。
    // 2ページ目を表示する場合に指定する。
    // 存在しない場合はnull。
    private FileInfo file2;

    // 画像回転
    private ImageRotate rotate;

    // リサイズ
    // null = リサイズなし
    private Dimension targetSize;

    // ズーム
    // null = 当てはめズーム
    private Double zoomRatio;

    // サムネイルフラグ。
    private boolean isThumbnail;
    
    // 強制的にサムネイルキャッシュに載せる。
    private boolean forceAddToThumbnailCache;

    /**
     * コンストラクタ。
     */
    public ImageLoadProperty(FileInfo fileOrDir, FileInfo file2, ImageRotate rotate, Dimension targetSize, Double zoomRatio) {
        // Preconditions, checked only with assertions enabled: a second file is allowed only when
        // both entries are non-directory image files, and at least one of size and zoom must be
        // given.
        assert fileOrDir != null;
        assert file2 == null 
                || (fileOrDir.isDirectory() == false && fileOrDir.isImageFile() == true
                    && file2.isDirectory() == false && file2.isImageFile() == true);
        assert rotate != null;
        assert targetSize != null || zoomRatio != null;

        this.fileOrDir = fileOrDir;
        this.file2 = file2;
        this.rotate = rotate;
        this.targetSize = targetSize;
        this.zoomRatio = zoomRatio;
    }

    // サムネイル用
    public static ImageLoadProperty createForThumbnail(FileInfo fileOrDir, boolean forceAddToThumbnailCache) {
        // Uses a default rotation, no zoom and the configured thumbnail dimensions, so its cache
        // key differs from a display request only by the size.
        ImageLoadProperty ret = new ImageLoadProperty(fileOrDir, null, new ImageRotate()
            , new Dimension(
                    Config.get().getMainWindowThumbnailSizeX(), 
                    Config.get().getMainWindowThumbnailSizeY()),
            null);
        ret.isThumbnail = true;
        ret.forceAddToThumbnailCache = forceAddToThumbnailCache;
        return ret;
    }

    
    
    public FileInfo getFileOrDir() {
        return fileOrDir;
    }

    public FileInfo getFile2(){
        return file2;
    }

    public ImageRotate getRotate() {
        return rotate;
    }

    public Dimension getTargetSize() {
        return targetSize;
    }

    public Double getZoomRatio() {
        return zoomRatio;
    }

    public boolean isThumbnail() {
        return isThumbnail;
    }

    public boolean isForceAddToThumbnailCache() {
        return forceAddToThumbnailCache;
    }

    /**
     * プロパティ比較
     * @return true = 同値
     */
    public boolean equalsFileAndRotate(FileInfo fileOrDir, FileInfo file2, ImageRotate rotate) {
        // Ignores size and zoom, so it matches any cached variant of the same files and rotation.
        if (compareToFile(fileOrDir, file2) == 0 && this.rotate.equals(rotate)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the primary files first and only then the second files; a missing second file
     * orders before a present one, e.g. this.file2 null and file2 set gives -1.
     */
    private int compareToFile(FileInfo fileOrDir, FileInfo file2) {
        int x = this.fileOrDir.compareTo(fileOrDir);
        if (x != 0) {
            return x;
        }
        
        if (this.file2 == null || file2 == null) {
            if (this.file2 == null && file2 == null) {
                return 0;
            }
            if (file2 != null) {
                return -1;
            }
            if (this.file2 != null) {
                return 1;
            }
            // The three branches above cover every case where either second file is null, so this
            // line is not reached.
            assert false;
        }
        
        x = this.file2.compareTo(file2);
        if (x != 0) {
            return x;
        }
        return 0;
    }
    
    /*
     * 画像キャッシュマップのキーなので、注意深く実装すること。
     * サイズやズームが異なれば別のキーとして扱われる。
     */
    @Override
    public int compareTo(ImageLoadProperty other) {
        int x = compareToFile(other.fileOrDir, other.file2);
        if (x != 0) {
            return x;
        }
        
        // Rotation is compared by its numeric getRotate() value.
        x = Integer.valueOf(rotate.getRotate()).compareTo(Integer.valueOf(other.rotate.getRotate()));
        if (x != 0) {
            return x;
        }

        // Example: sizes 200x300 and 200x400 have equal widths, so the heights decide and 300 <
        // 400 yields -1.
        if (targetSize != null && other.targetSize != null) {
            x = Integer.valueOf(targetSize.width).compareTo(Integer.valueOf(other.targetSize.width));
            if (x != 0) {
                return x;
            }
            x = Integer.valueOf(targetSize.height).compareTo(Integer.valueOf(other.targetSize.height));
            if (x != 0) {
                return x;
            }
        } else if (targetSize != null || other.targetSize != null) {
            return targetSize == null ? -1 : 1;
        }

        // Zoom ratios are compared numerically with Double.compareTo; when only one side has one,
        // the missing side sorts first.
        if (zoomRatio != null && other.zoomRatio != null) {
            x = zoomRatio.compareTo(other.zoomRatio);
            if (x != 0) {
                return x;
            }
        } else if (zoomRatio != null || other.zoomRatio != null) {
            return zoomRatio == null ? -1 : 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        
        // Equality is delegated entirely to compareTo, so it covers files, rotation, size and zoom
        // but not the thumbnail flags.
        if (compareTo((ImageLoadProperty)obj) == 0)  {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * @see #compareTo
     */
    @Override
    public int hashCode() {
        // Hashes only the primary file, so keys for the same file with different rotation, size or
        // zoom share a bucket and equals tells them apart.
        return fileOrDir.hashCode();
    }

    @Override
    public String toString() {
        // A second file is shown only as "+1", not by name.
        return "F=" + fileOrDir
                + (file2 == null ? "" : ",+1")
                + "|R=" + rotate.getRotate()
                + "|SZ=" + (targetSize == null ? "null" : (targetSize.width + "x" + targetSize.height))
                + "|Z=" + zoomRatio;
    }

}
