/*
 * Reads, writes and deletes thumbnail cache files on disk. Each file sits at CACHE_DIR/<2 hex
 * digits>/<8 hex digits>.png, both taken from one hash of the source path and target size. A file
 * holds a PNG image followed by a footer: path, length, modification time and target size, ending
 * with the footer's own start offset in the last four bytes. load finds the footer through that
 * offset and treats any mismatch with the current file as a miss. save writes a temporary file and
 * renames it into place. clean sweeps all 256 subdirectories.
 */
package cvj2.app.file.thumbnail.fs;

import cvj2.app.file.thumbnail.ThumbnailCache;
import cvj2.file.fs.FileInfo;
import cvj2.util.Log;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * ディレクトリ構成などを抽象化したアップレイヤ的な位置づけのローダ群。
 * バイナリ単位のファイルアクセスを実装する。
 * 
 */
public class FileCacheLoader {

    /**
     * キャッシュファイルを保持するディレクトリを分けるためのハッシュマスク。
     *
     * キャッシュファイルのハッシュ値の下位8bitをディレクトリ名とする。
     */
    private static final int DIR_MASK = 0xff;

    /**
     * ディレクトリ名として使用するハッシュ値の文字列フォーマット。
     */
    private static final String DIR_FORMAT_STRING = "%02X";

    /**
     * サムネイルキャッシュの画像形式。
     */
    private static final int IMG_TYPE = SWT.IMAGE_PNG;

    /**
     * サムネイルキャッシュのファイル拡張子。
     */
    private static final String IMG_EXT = ".png";

    /**
     * フッタの最低限のバイナリ長。
     * ファイル名長(int32)(4) fileSize(long64)(8) Timestamp(long64)(8) 幅・高さ(int32)(4) × 2 savedPos(int32)(4)を想定
     */
    private static final int MIN_FOOTER_SIZE = 4 + 8 + 8 + 4 * 2 + 4;

    /**
     * Not instantiable; all members are static.
     */
    private FileCacheLoader() {
    }

    /**
     * ファイルを読み込む。
     *
     * @param fileOrDir 読み込むファイル・ディレクトリ
     * @return 見つからない場合はnull
     * @throws IOException
     */
    protected static ThumbnailCache.Cache load(FileInfo fileOrDir, Dimension size, boolean isFirstApp)
    throws IOException {

        Log.ut_start(fileOrDir, size);

        // A missing cache file is an ordinary miss and returns null.
        File f = getCacheFile(fileOrDir.getAbsolutePath(), size);
        if (!f.exists()) {
            return null;
        }

        String exComment = fileOrDir + "," + f.getName();

        byte[] buff;
        try {

            buff = FileUtils.readFileToByteArray(f);

        } catch (IOException ex) {
            // A read error counts as a miss unless isFirstApp is set, in which case it is
            // propagated.
            if (!isFirstApp) {
                return null;
            }
            throw ex;
        }
        // Anything shorter than the 32-byte minimum footer cannot hold a footer and is treated as
        // corrupt.
        if (buff.length < MIN_FOOTER_SIZE) {
            throw new IOException(exComment + ": " + "キャッシュファイルが壊れています");
        }

        // キャッシュ情報を読み込む
        // 保持形式は「イメージ本体 + キャッシュ情報(ファイル名など) + キャッシュ情報の開始バイト位置（固定長）」
        // 末尾の開始位置からフッタを読む
        ThumbnailCache.Cache cache = new ThumbnailCache.Cache();
        // The last four bytes hold the footer offset. Example: a 5000-byte PNG and a 20-byte path
        // give a footer of 4+20+8+8+4+4+4 = 52 bytes, a 5052-byte file, and a trailing value of
        // 5000.
        int footerIndex = readInt(buff, buff.length - 4);
        // Limits reading to the span from the footer start to the end of the buffer.
        ByteArrayInputStream bin = new ByteArrayInputStream(buff, footerIndex, buff.length - footerIndex);
        assert bin.available() > MIN_FOOTER_SIZE;
        DataInputStream in = new DataInputStream(bin);
        {
            int len = in.readInt();
            // Rejects a length field over 64 KiB before allocating, so a damaged footer cannot
            // cause a huge allocation.
            if (len > 64 * 1024) {
                throw new RuntimeException("too long filename: " + len + ", " + exComment);
            }
            byte[] bytes = new byte[len];
            // A single read may return fewer bytes than requested; a short count is reported as a
            // broken name.
            len = in.read(bytes);
            if (len != bytes.length) {
                throw new RuntimeException("broken filename: " + len + ", " + bytes.length + ", " + exComment);
            }
            // Decoded with the platform default charset, the same one save() uses to encode it.
            cache.absolutePath = new String(bytes);
            cache.length = in.readLong();
            cache.lastModified = in.readLong();
            cache.targetSize = new Dimension(in.readInt(), in.readInt());
            int savedPos = in.readInt();
            assert savedPos == footerIndex;

            assert bin.available() == 0;
        }

        // These four checks reject hash collisions and entries made stale by a change to the
        // source file; each yields a miss, not an error.
        if (!fileOrDir.getAbsolutePath().equals(cache.absolutePath)) {
            return null; // ファイル名が違う
        }
        if (fileOrDir.length() != cache.length) {
            return null; // ファイルサイズが違う
        }
        if (fileOrDir.lastModified() != cache.lastModified) {
            return null; // ファイル最終更新日付が違う
        }
        if (!size.equals(cache.targetSize)) {
            return null; // ターゲットサイズが違う
        }

        // イメージ本体をセットして確定
        cache.img = new ImageData(new ByteArrayInputStream(buff));
        return cache;
    }

    private static int readInt(byte[] buff, int start)
    throws IOException {
        // DataInputStream reads big-endian, matching DataOutputStream.writeInt in save().
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buff, start, 4));
        return in.readInt();
    }

    /**
     * ファイルを書き込む。
     * 出力形式：
     *   PNG画像 + ファイル名長(int32) + ファイル名 + fileSize(long64) + lastModified(long64)
     *   + 幅(int32) + 高さ(int32) + フッタ開始位置(int32)
     * @throws IOException
     */
    protected static void save(FileInfo fileOrDir, ThumbnailCache.Cache cache)
    throws IOException {

        Log.ut_start(fileOrDir, cache.targetSize);

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        {
            ImageLoader writer = new ImageLoader();
            writer.data = new ImageData[] { cache.img };
            // The PNG is written first, so its byte length becomes the footer start offset.
            writer.save(bout, IMG_TYPE);
        }
        DataOutputStream out = new DataOutputStream(bout);
        int footerIndex = bout.size();
        {
            // Encoded with the platform default charset; load() decodes with the same.
            byte[] filename = cache.absolutePath.getBytes();
            out.writeInt(filename.length);
            out.write(filename);
            out.writeLong(cache.length);
            out.writeLong(cache.lastModified);
            out.writeInt(cache.targetSize.width);
            out.writeInt(cache.targetSize.height);
            // Written last so it always occupies the final four bytes, which load() reads first.
            out.writeInt(footerIndex);  // フッタ開始位置を保存
        }

        File f = getCacheFile(fileOrDir.getAbsolutePath(), cache.targetSize);

        // 一度一時ファイルに出力して、完了してから一気にrenameする
        // 中途半端な状態で中断されても壊れたファイルが残らないようにする
        File dir = f.getParentFile();
        // Creates the hash subdirectory on first use.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("mkdir failed: " + f);
        }
        // Placing the temporary file in the target directory keeps the rename on the same file
        // system.
        File tmpFile = File.createTempFile("_tmp_", IMG_EXT, f.getParentFile());
        FileUtils.writeByteArrayToFile(tmpFile, bout.toByteArray());
        // Removes any existing file first, since File.renameTo behaviour when the target exists
        // depends on the platform.
        f.delete();
        if (!tmpFile.renameTo(f)) {
            throw new IOException("rename failed: " + tmpFile + "=>" + f);
        }
    }

    protected static void remove(File fileOrDir, Dimension size)
    throws IOException {
        Log.ut_start(fileOrDir, size);

        File f = getCacheFile(fileOrDir.getAbsolutePath(), size);
        String exComment = fileOrDir + ", " + size + ", " + f;

        // Removing an entry whose file is already gone is not an error.
        if (!f.exists()) {
            return;
        }

        if (!f.delete()) {
            throw new IOException("file can not remove: " + exComment);
        }
    }

    /**
     * キャッシュ存在確認。
     *
     * @param info
     * @return
     */
    protected static boolean isExist(ThumbnailCache.Info info) {
        // Resolves the same path as load() and save(), so it reports whether a file exists without
        // checking its contents.
        File f = getCacheFile(info.absolutePath, info.targetSize);
        return f.exists();
    }

    /**
     * ディレクトリを走査して不要なキャッシュファイルをディスクから直接除去。
     *
     * @param enableInfos 正常として残すキャッシュ情報コレクション
     * @param removeLimitTime この時刻より後に更新されたファイルは残す
     * @throws IOException
     */
    protected static void clean(ThumbnailCache.Info[] enableInfos, long removeLimitTime)
    throws IOException {
        Log.start();

        // Keep-set entries are built with getCacheFile(), so they match the File objects found
        // under CACHE_DIR by path.
        HashSet<File> enableFiles = new HashSet<File>();
        for (ThumbnailCache.Info info : enableInfos) {
            enableFiles.add(getCacheFile(info.absolutePath, info.targetSize));
        }

        // Visits subdirectories "00" through "FF", the full range of hash & DIR_MASK.
        for (int i = 0, max = DIR_MASK + 1; i < max; i++) {
            File dir = new File(FileCacheManager.CACHE_DIR, String.format(DIR_FORMAT_STRING, i));

            clean(enableFiles, dir, removeLimitTime);
        }
    }

    private static void clean(HashSet<File> enableFiles, File dir, long removeLimitTime)
    throws IOException {
        if (!dir.exists()) {
            return; // ディレクトリがない場合はスルー
        }

        // Iterates recursively over files of any extension, which includes leftover temporary
        // files.
        for (Iterator<File> ite = FileUtils.iterateFiles(dir, null, true); ite.hasNext();) {
            File f = ite.next();
            if (enableFiles.contains(f)) {
                continue; // 有効なキャッシュは残す
            }
            // Files modified after the cut-off are kept even when unlisted, which protects files
            // written since the cut-off was taken.
            if (f.lastModified() > removeLimitTime) {
                continue;
            }
            Log.d("delete thumbnail cache file: " , f);
            if (!f.delete()) {
                throw new IOException("delete failed: " + f);
            }
        }
    }

    /**
     * ファイルパスとサイズからキャッシュファイル名を特定。
     *
     * @param absolutePath
     * @param size
     * @return
     */
    private static File getCacheFile(String absolutePath, Dimension size) {

        // Example: a hash of 0x1234ABCD gives directory "CD" and file "1234ABCD.png"; a negative
        // hash prints as its 8-digit two's complement, so -1 gives "FF/FFFFFFFF.png".
        int hash = ObjectUtils.hashCodeMulti(new Object[] {absolutePath, size});

        // ハッシュ値の下位8bitをディレクトリ名、ハッシュ値全体をファイル名とする
        File dir = new File(FileCacheManager.CACHE_DIR
                , String.format(DIR_FORMAT_STRING, hash & DIR_MASK));
        File file = new File(dir
                , String.format("%08X", hash) + IMG_EXT);

        return file;
    }
}
