/*
 * Wraps one SWT image held in the image cache together with the request key that produced it, its
 * load result and its pixel size, and guards its release with a reference count. Callers pair
 * ref() before getImage() with unref() afterwards. dispose() marks the entry as pending and frees
 * the image at once if nothing holds it; otherwise the final unref() frees it. Once disposal has
 * been requested, ref() refuses new references, so the image is not handed out again. Images
 * flagged as system resources are never disposed here and count as zero bytes toward the cache
 * size.
 */
package cvj2.app.file.imgload;

import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.img.ImageInfo;
import cvj2.util.Log;
import cvj2.util.SizeCountable;

import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * キャッシュされた画像情報。
 * 画像の参照数を管理する機能もあるが、「ref中 = 表示中」ではない点に注意が必要。
 */
public class CachedImage implements SizeCountable {

    //debug val
    public static final AtomicInteger instanceCount = new AtomicInteger();

    // キャッシュ対象の画像ロード情報
    private ImageLoadProperty loadProp;

    // キャッシュされた画像。
    // null：画像破棄済み
    private Image image;

    // キャッシュされた画像の情報。
    // OriginalImageInfoとは違って、この値はキャッシュされた画像情報を表す。
    // 回転やリサイズがかかっているので一致しないことが多い。
    // キャッシュサイズ計算の下請情報という側面が強い。
    private ImageInfo info;

    // キャッシュされた画像はクラスタ管理されたSystemResourceImageか？
    // (true = disposeしない)
    private boolean systemResource;

    // ロード結果
    private ImageLoadResult loadResult;

    // キャッシュからのリリース防止フラグ。
    // 描画中も含む。呼出し側でref/unrefを正しく対応付けすること。
    private int refCount = 0;

    // この画像が削除を保留されているか。
    // true：閉じる準備中
    private boolean reserveDispose = false;

    public CachedImage(ImageLoadProperty loadProp, Image image, boolean systemResource, ImageLoadResult loadResult) {
        // Incremented for each construction and decremented only when dispose() actually releases
        // the entry, so it counts entries not yet released.
        instanceCount.incrementAndGet();

        this.loadProp = loadProp;
        this.image = image;
        this.systemResource = systemResource;
        this.loadResult = loadResult;

        // 1枚目の画像情報が未設定なら合成後の画像情報で補う
        if (loadResult.originalImageInfos[0] == null) {
            loadResult.originalImageInfos[0] = loadResult.originalImageInfo;
        }

        // The image must be non-null and undisposed here; the size comes from its real bounds, so
        // any rotation or resize applied before caching is reflected.
        Rectangle rect = image.getBounds();
        this.info = new ImageInfo(0, rect.width, rect.height);
    }

    public Image getImage() {
        // Only checked when assertions are enabled; otherwise an unreferenced image is returned as
        // is.
        assert refCount > 0;  // ref()の呼び忘れを検出する

        return image;
    }

    public ImageLoadProperty getLoadProperty() {
        return loadProp;
    }

    // キャッシュされている画像のサイズ。
    public Dimension getSize() {
        return info.getSize();
    }

    // ロード結果
    public ImageLoadResult getLoadResult(){
        return loadResult;
    }

    // キャッシュされた画像はクラスタ管理されている画像（dispose不可な状態）か？
    public boolean isSystemResource() {
        return systemResource;
    }


    public boolean equalsProperty(ImageLoadProperty prop) {
        return this.loadProp.equals(prop);
    }

    /**
     * ヒープ使用量の目安となるバイト数を取得。
     */
    @Override
    public long getObjectBytes() {
        if (systemResource) {
            return 0;  // クラスタ追加されたリソースは、すべてクラスタで管理されるため考慮しない
        }
        // Estimates four bytes per pixel of the cached size, e.g. 800x600 gives 800*600*4 =
        // 1,920,000 bytes.
        return info.width * info.height * 4; // ４バイトカラー対応
    }

    /**
     * 使用中カウント
     * @return 0なら使用されていない
     */
    public synchronized int getRefCount() {
        return refCount;
    }

    /**
     * 参照を追加する。
     * 保留disposeとセットだと、排他処理を正しく並べないと破棄済みを参照して例外が発生する。
     * try-catch/finallyを呼び出し元でセットで実装すること。
     * @return false = すでにdispose予約されている
     */
    public synchronized boolean ref() {
        // reserveDispose is never reset, so after dispose() has been called every later ref()
        // fails and the caller must not use the image.
        if (reserveDispose) {
            return false;  // すでにdisposeが予約された
        }
        refCount++;
        return true;
    }

    /**
     * 参照を削除する。
     * 保留disposeとセットで破棄する。
     * 呼び出し元で正しくtry-catch/finallyすること。
     */
    public synchronized void unref() {
        // Holding the monitor, the thread that drops the last reference performs a deferred
        // disposal itself.
        refCount--;

        if (refCount == 0) {
            if (reserveDispose) {
                Log.d("reserveDispose = ", reserveDispose, ", ", toString());
                dispose();
            }
        }
    }

    /**
     * リソース解放。
     * クラスタ属性(systemResource)を持っていたらDisposeしない。
     * クラスタで管理する。
     *
     * 重要！：破棄済みは必ずreserveDispose=trueにすること！
     *
     */
    synchronized void dispose() {
        Log.start(toString());
        // Set before the refCount check so that, even while disposal is deferred, any ref()
        // arriving afterwards is refused.
        reserveDispose = true;

        if (refCount != 0) {
            Log.d("refCount = ", refCount, ", ", toString());
            // 参照中なので破棄を保留し、最後のunrefで破棄する
            return;
        }

        instanceCount.decrementAndGet();

        if ((image != null) && (!image.isDisposed())) {
            if (!systemResource) {
                image.dispose();
            }
        }
        // Cleared for system resources too, so finalize() sees the entry as released even though
        // the image itself stays alive.
        image = null;
    }

    /**
     * 破棄漏れを検出してエラーを通知する。
     */
    @Override
    protected void finalize() throws Throwable {
        // Runs when the entry is garbage collected; an entry still holding its image or references
        // at that point is reported as a fatal internal error.
        if (image != null || refCount > 0) {
            Log.e("not disposed: ", toString());
            Log.e(new Exception("スタックトレースを表示します"));
            GlobalErrorHandler.instance().setFatalMessage("画像リソース破棄中に、プログラム内部エラーが発生しました", null);
        }
    }

    @Override
    public String toString() {
        return
            loadProp + "|" +
            (systemResource ? "SR" : "  ") + "|" +
            (reserveDispose ? "RD" : "  ") + "|" +
            "ref=" + refCount + "|" + 
            "orgImgInfo=" + loadResult.originalImageInfo + "|" + 
            "img=" + image + "|" +
            "bytes=" + getObjectBytes() + ""
            ;
    }

}
