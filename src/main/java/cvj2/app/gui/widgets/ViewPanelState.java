/*
 * Holds the per-tab view settings of a ViewPanel: files, zoom, location, rotation and page
 * options. getImageLoadProperty turns these settings into the request that getImage sends to
 * BackgroundImageLoader. getDisplayImageSize combines them with a loaded image to give the
 * on-screen size used by ViewPanelPainter. clone gives each copy its own zoom, location and rotate
 * objects.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.file.imgload.CachedImage;
import cvj2.app.file.imgload.ImageLoadProperty;
import cvj2.file.fs.FileInfo;
import cvj2.img.ImageInfo;
import cvj2.img.ImageLocation;
import cvj2.img.ImageRotate;
import cvj2.img.ImageUtil;
import cvj2.img.SWT2AWT;
import cvj2.img.ZoomLevel;

import java.awt.Dimension;

import org.eclipse.swt.graphics.Rectangle;

/**
 * ViewPanel の画像表示状態を表すクラス。
 */
public class ViewPanelState implements Cloneable {
	/** 1ページ目のファイル。 */
	public FileInfo		file;
	/** 2ページ目としてべつのファイルが見開き表示されている場合。片面表示の場合、存在しない場合null */
	public FileInfo		file2;
	/** ズーム具合。 */
	public ZoomLevel	zoom = new ZoomLevel();
	/** 画像表示座標。 */
	public ImageLocation	location = new ImageLocation();
	/** ＋－９０度単位の画像回転情報。 */
	public ImageRotate	rotate = new ImageRotate();
	/** オリジナルサイズで表示するかどうか。 */
	public boolean	originalSize;
	/** 現在２ページ表示しているか。 */
	public boolean	page2;
	/** ２ページ表示の場合、左右を逆にするのか否か。 */
	public boolean	page2Reverse;

	/**
	 * 表示している画像を取得します。
	 * 画像は BackgroundImageLoader から取得します。
	 * @param	vp	親のViewPanel
	 * @return	現在表示するのに最適だと思われる画像
	 */
	public CachedImage getImage(final ViewPanel vp) {
		// Without a first-page file there is nothing to request.
		if (file == null) {
			return null;
		}
		// The redraw is posted through asyncExec to run on the display thread. Disposal is checked
		// both before posting and when the runnable runs, since the canvas can be disposed in
		// between.
		BackgroundImageLoader.Notify notify = new BackgroundImageLoader.Notify() {
			@Override
			public void stateChanged(FileInfo file) {
				if (vp.getCanvas().isDisposed()) {
					return;
				}
				vp.getCanvas().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (vp.getCanvas().isDisposed()) {
							return;
						}
						vp.getCanvas().redraw();
					}
				});
			}
		};
		return BackgroundImageLoader.instance().getViewImage(getImageLoadProperty(vp), notify);
	}

	/**
	 * 表示する画像のロード条件を取得します。
	 * @param	vp	親のViewPanel
	 * @return	画像のロード条件
	 */
	public ImageLoadProperty getImageLoadProperty(ViewPanel vp) {
		Dimension	size = null;
		Double	zoomRatio = null;
		// Original size requests ratio 1.0 with no target size. Fit mode requests the canvas size
		// scaled by zoom, capped at the configured maximum. Example: canvas 800x600, zoom 2.0 and
		// cap 1.5 give 1200x900 with a null ratio.
		if (originalSize) {		// オリジナルサイズで表示する
			zoomRatio = 1.0;
		} else {		// イメージを、画面にフィットするサイズで表示する
			Rectangle canvasRect = vp.getCanvas().getClientArea();
			// ロード時の倍率は設定の上限までに抑える
			double z = Math.min(zoom.getRatio(), Config.get().getViewWindowFitImageMaxLoadMagnification());
			size = new Dimension((int)(canvasRect.width * z),
					(int)(canvasRect.height * z));
		}
		return new ImageLoadProperty(file, file2, rotate, size, zoomRatio);
	}

	/**
	 * 表示画像のサイズを取得します。
	 * @param	img			元となるオリジナル画像情報
	 * @param	canvasRect	キャンバスの情報
	 * @return	表示画像のサイズ
	 */
	public Dimension getDisplayImageSize(CachedImage img, Rectangle canvasRect) {
		ImageInfo	orgInfo = img.getLoadResult().originalImageInfo;
		double		z = zoom.getRatio();

		// Width and height of the original are swapped when rotate is not horizontal. Example: a
		// 1000x500 original at zoom 1.5 gives 1500x750, or 750x1500 when rotated.
		if (originalSize) {
			if (rotate.isHorizontal()) {
				return new Dimension((int)(orgInfo.width * z), (int)(orgInfo.height * z));
			}
			return new Dimension((int)(orgInfo.height * z), (int)(orgInfo.width * z));
		}
		// 以下 originalSize = false の場合

		Dimension fitSize;
		// In fit mode the original, swapped when rotated, is fitted to the canvas first and then
		// scaled by zoom.
		if (rotate.isHorizontal()) {
			fitSize = ImageUtil.calcImageFitSize(
				new Dimension(orgInfo.width, orgInfo.height),
				SWT2AWT.toDimension(canvasRect));
		} else {
			fitSize = ImageUtil.calcImageFitSize(
				new Dimension(orgInfo.height, orgInfo.width),
				SWT2AWT.toDimension(canvasRect));
		}
		return new Dimension((int)(fitSize.width * z), (int)(fitSize.height * z));
	}


	@Override
	public ViewPanelState clone() {
		try {
			// super.clone copies fields shallowly, so zoom, location and rotate are replaced with
			// their own clones; file and file2 references stay shared.
			ViewPanelState other = (ViewPanelState)super.clone();
			other.zoom = zoom.clone();
			other.location = location.clone();
			other.rotate = rotate.clone();
			return other;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
