/*
 * Paints the current tab of a ViewPanel onto its canvas in response to SWT paint events.
 * paintControl first picks an image: it prefers the state's exact load result and otherwise falls
 * back to a matching view cache entry. It holds a reference to that image while drawing. It then
 * either draws the image clipped to the canvas through drawImage, or draws a failure message under
 * a system image. A text block from getImageComment, showing loading or image details, goes at the
 * top left, and any ViewPanel status message is drawn as a bar along the bottom.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.file.imgload.CachedImage;
import cvj2.app.file.imgload.ImageLoadProperty;
import cvj2.file.fs.FileInfo;
import cvj2.gui.swt.util.GCX;
import cvj2.gui.swt.util.SWTUtil;
import cvj2.img.AWT2SWT;
import cvj2.img.ImageInfo;
import cvj2.img.ImageRotate;
import cvj2.img.ImageUtil;
import cvj2.img.SWT2AWT;
import cvj2.util.DelimString;
import cvj2.util.Log;

import java.awt.Dimension;
import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * ViewPanel のキャンバスに実際の画像について描画するクラス。
 */
public class ViewPanelPainter {
	/**
	 * Panel whose current tab state, canvas and status message are read on each paint, and whose
	 * scrollbars and forward image are updated from here.
	 */
	private ViewPanel vp;

	/**
	 * インスタンスを構築します。
	 */
	public ViewPanelPainter(ViewPanel vp) {
		this.vp = vp;
	}

	/**
	 * キャンバス描画処理。paintControl イベントをハンドリングします。描画時にこのイベントが発生します。
	 * @param	e	イベント
	 */
	public void paintControl(PaintEvent e) {
		Log.start(e);
		GCX gcx = new GCX(e.gc);
		// With no tab state or no file, nothing at all is painted, not even the background.
		ViewPanelState state = vp.getCurrentTabState();
		if (state == null)
			return;

		// まずキャンバスのサイズを取得
		Rectangle	canvasRect = vp.getCanvas().getClientArea();
		Config		conf = Config.get();

		FileInfo	file = state.file;
		if (file == null)
			return;
		String		comment = null;

		// 描画する画像を取得
		CachedImage	img = state.getImage(vp);
		// Only an image returned for the exact current load property counts as correct. A cache
		// fallback is drawn as a placeholder with the loading text and does not update the
		// scrollbars.
		boolean	gotCorrectImage = img != null;
		if (img == null) {
			img = BackgroundImageLoader.instance().findViewCache(file);
			// キャッシュの画像のファイルや回転が一致しないなら
			if (img != null && !img.getLoadProperty().equalsFileAndRotate(file, state.file2, state.rotate)) {
				img = null;		// キャッシュからみつかってもしかたがないのでnull
			}
		}
		// ref() must succeed before the image is used. If it returns false, the else branch treats
		// it like a missing image, and unref() in finally releases the reference on every path
		// through the try.
		if (img != null && img.ref()) {
			Log.ut("img = ", img, ", gotCorrectImage = ", gotCorrectImage);
			try {
				gcx.setBackground(SWTResourceManager.getColor(AWT2SWT.toRGB(conf.getImageBackgroundColor())));
				gcx.fillRectangle(canvasRect.x, canvasRect.y, canvasRect.width + 1, canvasRect.height + 1);
				// A system resource image stands for a failed load. It is centered at its own size
				// with loadFailMessage centered beneath it, and no info text is added.
				if (!img.isSystemResource()) {
					drawImage(gcx, img, canvasRect, state, gotCorrectImage);
					if (!gotCorrectImage)
						comment = getImageComment(null, state);
					else {
						if (conf.viewWindowShowImageInfo)
							comment = getImageComment(img, state);
					}
				} else {
					Rectangle imgDrawRect = AWT2SWT.toRectangle(
							ImageUtil.calcImageCenterRect
							(img.getSize(), SWT2AWT.toRectangle(canvasRect)));
					gcx.drawImage(img.getImage(), imgDrawRect.x, imgDrawRect.y);
					Point pt = gcx.stringExtent(img.getLoadResult().loadFailMessage);
					gcx.drawString(img.getLoadResult().loadFailMessage, imgDrawRect.x + (imgDrawRect.width - pt.x) / 2, imgDrawRect.y + imgDrawRect.height);
				}
			} finally {
				img.unref();
			}
		} else {
			comment = getImageComment(null, state);
		}
		// 表示した画像を ViewPanel に保持させる
		vp.loadForwardImage(img);

		if (comment != null)
			gcx.drawText(comment, canvasRect.x + 5, canvasRect.y + 5);

		// メッセージがあるなら
		if (vp.getStatusMessage().length() > 0) {
			String msg = "  " + vp.getStatusMessage();
			Point stPt = gcx.stringExtent(msg);
			gcx.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
			gcx.setForeground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION_TEXT));
			gcx.fillRectangle(
					canvasRect.x,
					canvasRect.y + canvasRect.height - stPt.y,
					canvasRect.width,
					stPt.y + 1);
			gcx.drawText(msg, 0, canvasRect.y + canvasRect.height - stPt.y);
		}
	}


	/**
	 * 画像を描画します。
	 * @param	gcx			Graphic Context＋
	 * @param	img			描画する画像
	 * @param	canvasRect	Canvasの座標
	 * @param	state		現在の状態
	 * @param	gotCorrectImage	正しい画像読み込みを終えていればtrue、代替画像ならfalse
	 */
	private void drawImage(GCX gcx, CachedImage img, Rectangle canvasRect, ViewPanelState state, boolean gotCorrectImage) {
		// Callers must already hold a reference, as paintControl does through ref().
		assert img.getRefCount() > 0;
		Rectangle	imgRect = img.getImage().getBounds();

		Dimension	drawImageSize = state.getDisplayImageSize(img, canvasRect);
		Rectangle	drawImageRect = AWT2SWT.toRectangle(ImageUtil.calcImageCenterRect(
				drawImageSize, SWT2AWT.toRectangle(canvasRect)));

		// キャンバス上での画像の表示位置を決める
		java.awt.Point	dispPoint = ImageUtil.getImageDispLocation(drawImageSize, SWT2AWT.toDimension(canvasRect), state.location.getLocation());
		drawImageRect.x = dispPoint.x;
		drawImageRect.y = dispPoint.y;

		// 以上で Draw 属性は決まった

		// 画面の外側にはみ出ている部分は描画しない
		Rectangle	srcRect = SWTUtil.clone(imgRect);
		Rectangle	destRect = SWTUtil.clone(drawImageRect);

		// はみ出た部分を処理
		if (destRect.x < 0) {
			double leftOver = -destRect.x / (double)destRect.width;
			srcRect.x += (int)(srcRect.width * leftOver);
			destRect.x = 0;
		}
		if (destRect.y < 0) {
			double topOver = -destRect.y / (double)destRect.height;
			srcRect.y += (int)(srcRect.height * topOver);
			destRect.y = 0;
		}
		// Example: destRect.x = 0 and width 400 on a 300 wide canvas gives rightOver 0.25,
		// trimming srcRect.width from 800 to 600 and destRect.width from 400 to 300.
		if (destRect.x + destRect.width > canvasRect.width) {
			double rightOver = (destRect.x + destRect.width - canvasRect.width) / (double)destRect.width;
			srcRect.width -= (int)(srcRect.width * rightOver);
			destRect.width -= (int)(destRect.width * rightOver);
		}
		if (destRect.y + destRect.height > canvasRect.height) {
			double bottomOver = (destRect.y + destRect.height - canvasRect.height) / (double)destRect.height;
			srcRect.height -= (int)(srcRect.height * bottomOver);
			destRect.height -= (int)(destRect.height * bottomOver);
		}

		gcx.drawImage(img.getImage(),
				srcRect.x, srcRect.y, srcRect.width, srcRect.height,
				destRect.x, destRect.y, destRect.width, destRect.height);

		// そしてＳｃｒｏｌｌＢａｒも直す
		if (gotCorrectImage) {
			// The scrollbars receive the full image bounds and the visible source part, only for a
			// correct image.
			vp.scrollUpdate(imgRect, srcRect);
		}

		Log.ut("drawImageSize = ", drawImageSize, ", drawImageRect = ", drawImageRect, ", imgRect = ", imgRect);
		Log.ut("canvasRect = ", canvasRect, ", dispPoint = ", dispPoint, ", location = ", state.location);
		Log.ut("srcRect = ", srcRect, ", destRect = ", destRect);
	}

	/**
	 * 画像のコメントを取得します。
	 * {@link Config#viewWindowShowImageInfo} が有効な場合、画像の表示時に表示されます。
	 * @param	img		コメントを取得する画像。ロード中の場合はnull。
	 * @param	state	画像の表示状態。ズームなんかも表示するために渡されます。
	 * @return	画像のコメント。
	 */
	private String getImageComment(CachedImage img, ViewPanelState state) {
		// 画像の情報を表示
		DelimString comment = new DelimString(" \n");
		// The tab index is shown one-based.
		comment.append("Tab [ " + (vp.getCurrentTabIndex() + 1) + " ] ");
		// A null image yields only the tab, the file and a loading banner.
		if (img == null) {
			comment.append(state.file);
			comment.append("＝＝＝＝＝＝＝＝＝＝＝＝");
			comment.append("＊＊＊＊＊＊＊＊＊＊＊＊");
			comment.append("　　　ロード中です");		// img == null の場合
			comment.append("＊＊＊＊＊＊＊＊＊＊＊＊");
			comment.append("＝＝＝＝＝＝＝＝＝＝＝＝");
			return comment.toString();
		}

		// ファイルの情報を表示
		ImageLoadProperty	prop = img.getLoadProperty();
		comment.append(prop.getFileOrDir());
		comment.append("  ファイルサイズ: " + DecimalFormat.getNumberInstance().format(prop.getFileOrDir().length()));
		if (prop.getFile2() != null) {
			comment.append(prop.getFile2());
			comment.append("  ファイルサイズ: " + DecimalFormat.getNumberInstance().format(prop.getFile2().length()));
		}

		// 画像の情報を表示
		comment.append("");
		ImageInfo[]	infos = img.getLoadResult().originalImageInfos;
		ImageInfo	info = img.getLoadResult().originalImageInfo;
		// A null second entry means a single page. Otherwise both page infos are listed along with
		// the combined size from originalImageInfo and the page order.
		if (infos[1] == null) {
			comment.append(toString(infos[0]));
		} else {		// 見開き表示の場合
			comment.append("1ページ目: " + toString(infos[0]));
			comment.append("2ページ目: " + toString(infos[1]));
			comment.append("  合成した画像は、幅 " + info.width + " x 高 " + info.height);
			if (state.page2Reverse == true) {
				comment.append("2ページ表示: [1ページ目] ← [2ページ目]");
			} else {
				comment.append("2ページ表示: [2ページ目] ← [1ページ目]");
			}
		}

		// 画像回転を表示
		comment.append("画像の回転: " + toString(prop.getRotate()));
		// ズーム設定
		if (state.originalSize) {
			comment.append("ズーム設定: オリジナル画像サイズの" + String.format("%4.2f", state.zoom.getRatio()) + "倍 で表示します");
		} else {
			comment.append("ズーム設定: 画面にフィットするサイズの" + String.format("%4.2f", state.zoom.getRatio()) + "倍 で表示します");
		}
		comment.append("");
		// The percentage compares the cached width with the combined original width; for example,
		// 600 of 1200 gives 50.00 %.
		comment.append("メモリキャッシュに格納されている画像サイズ: " + img.getSize().width + " x " + img.getSize().height +
				" (元画像の " + String.format("%4.2f", (double)img.getSize().width / info.width * 100) + " %)");
		comment.append("メモリキャッシュに格納されているバイト数: " +
				DecimalFormat.getNumberInstance().format(img.getObjectBytes()));
		// 画像ロード時のデバッグメッセージを表示
		if (Config.get().isViewWindowShowImageInfoDebugMessage()) {
			comment.append("");
			comment.append("(画像ロード時のデバッグメッセージ)");
			comment.append(img.getLoadResult().convertDebugMessage);
		}

		return comment.toString();
	}

	/**
	 * {@link ImageInfo} を文字列化します。
	 * @param	info	情報
	 * @return	文字列化した情報
	 */
	private String toString(ImageInfo info) {
		return "幅 " + info.width + " x 高 " + info.height + " " + ImageUtil.getBufferedImageTypeString(info.type);
	}

	/**
	 * {@link ImageRotate} を文字列化します。
	 * @param	rotate	回転
	 * @return	文字列化した情報
	 */
	private String toString(ImageRotate rotate) {
		// Rotate codes 0 to 3 map to fixed labels; any other value is shown with its raw number.
		switch (rotate.getRotate()) {
			case 0:		return "回転なし";
			case 1:		return "時計回りに270度";
			case 2:		return "時計回りに180度";
			case 3:		return "時計回りに90度";
		}
		return "回転???: " + rotate.getRotate();
	}

}
