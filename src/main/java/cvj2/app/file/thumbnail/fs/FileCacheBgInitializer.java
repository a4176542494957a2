/*
 * Tidies the thumbnail cache directory on a low-priority daemon thread. It deletes cache files
 * that are neither among the given known entries nor modified after the thread was constructed. It
 * then removes from FileCacheManager each known entry whose file no longer exists. An IOException
 * is logged and reported as fatal. In every outcome the manager's bgInitializer field is cleared
 * at the end.
 */
package cvj2.app.file.thumbnail.fs;

import cvj2.app.file.thumbnail.ThumbnailCache;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.util.Log;

import java.io.IOException;
import java.util.Date;

/**
 * サムネイルキャッシュの非同期初期化処理。
 * 不要なキャッシュファイルを削除し、キャッシュファイルが無くなった情報を除去する。
 *
 */
public class FileCacheBgInitializer extends Thread {

    private long startTime;

    private ThumbnailCache.Info[] initialInfos;

    public FileCacheBgInitializer(ThumbnailCache.Info[] initialInfos) {
        this.initialInfos = initialInfos;

        // Captured at construction rather than when run() starts, so files written after this
        // instant are kept by clean().
        this.startTime = new Date().getTime();
        // As a daemon the thread does not keep the JVM running if the application exits before
        // cleaning finishes.
        this.setDaemon(true);
        this.setPriority(Thread.MIN_PRIORITY + 3);
        this.setName("FCBgInit");
    }

    @Override
    public void run() {
        Log.start();
        try {
            FileCacheLoader.clean(initialInfos, startTime);

            // キャッシュファイルが無くなった情報を除去する
            for (ThumbnailCache.Info info : this.initialInfos) {
                // Checked after clean(), so entries whose files were just deleted, or were already
                // missing, are dropped here.
                if (!FileCacheLoader.isExist(info)) {
                    Log.d("remove info: " + info);
                    FileCacheManager.instance().remove(info);
                }
            }


        } catch (IOException e) {
            Log.e(e);

            final String msg =
                    "サムネイルキャッシュファイルの初期化中に深刻なエラーが発生しました。\n" +
                    "うまく動かない場合は、アプリケーションを終了させてから\n" +
                    FileCacheManager.CACHE_DIR + " ディレクトリを削除してみてください。";

            GlobalErrorHandler.instance().setFatalMessage(msg, e);

        } finally {
            Log.d("finished");
            // Cleared in finally so the manager's field is reset after success or failure alike.
            FileCacheManager.instance().bgInitializer = null;
        }
    }
}
