/*
 * Exposes the on-disk thumbnail cache as a singleton facade over FileCacheManager. Info names an
 * entry by absolute path and target size. Cache adds the image data plus the source file's length
 * and modification time. initialize and shutdown forward to the manager. put and find rethrow
 * IOException as an unchecked RuntimeException; getAll, remove and exists pass straight through.
 */
package cvj2.app.file.thumbnail;

import cvj2.app.file.thumbnail.fs.FileCacheManager;
import cvj2.file.fs.FileInfo;
import cvj2.util.Log;

import java.awt.Dimension;
import java.io.IOException;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.graphics.ImageData;

/**
 * サムネイルの永続キャッシュ。
 *
 */
public class ThumbnailCache {

    public static class Info {

        /**
         * サムネイル表示要求のファイル名。
         */
        public String absolutePath;

        /**
         * ターゲットサイズ。
         */
        public Dimension targetSize;

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, keeping hashing consistent with
            // equality.
            return ObjectUtils.hashCodeMulti(new Object[] { absolutePath, targetSize });
        }

        @Override
        public boolean equals(Object obj) {
            // instanceof also rejects null; a Cache compares equal to an Info with the same path
            // and size because Cache adds no equals of its own.
            if (!(obj instanceof Info)){
                return false;
            }

            Info other = (Info) obj;
            // Both fields must be non-null on this instance.
            if (absolutePath.equals(other.absolutePath)
                    && targetSize.equals(other.targetSize)) {

                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return absolutePath + " | " + targetSize;
        }
    }

    public static class Cache extends Info {

        /**
         * サムネイル本体。
         */
        public ImageData img;

        /**
         * ファイルのファイルサイズ（byte）。
         */
        public long length;

        /**
         * ファイルの最終更新日付。
         */
        public long lastModified;
    }

    /**
     * Created eagerly when the class loads, which also fetches the FileCacheManager instance at
     * that time.
     */
    private static ThumbnailCache instance = new ThumbnailCache();

    private FileCacheManager loader;

    private ThumbnailCache() {
        this.loader = FileCacheManager.instance();
    }

    public static ThumbnailCache instance() {
        return instance;
    }

    public void initialize(boolean writable) throws IOException {
        Log.start();
        this.loader.initialize(writable);
    }

    public void shutdown() throws IOException {
        Log.start();
        this.loader.shutdown();
    }

    /**
     * キャッシュ存在確認用。
     *
     */
    public Info[] getAll() {
        return this.loader.getAll();
    }

    /**
     * 1枚削除。
     *
     */
    public void remove(Info info) throws IOException {
        this.loader.remove(info);
    }

    public void put(FileInfo fileOrDir, Dimension targetSize, ImageData image) {
        try {
            this.loader.put(fileOrDir, targetSize, image);

        } catch (IOException e) {
            // Callers see a write failure as an unchecked exception rather than a checked
            // IOException.
            throw new RuntimeException(e);
        }
    }

    public ImageData find(FileInfo fileOrDir, Dimension size) {

        try {
            return this.loader.find(fileOrDir, size);

        } catch (IOException e) {
            // A read failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public boolean exists(FileInfo fileOrDir, Dimension size) {
        return this.loader.exists(fileOrDir, size);
    }
}
