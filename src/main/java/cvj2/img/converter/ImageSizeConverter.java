/*
 * Base for resizers that work out the target size, either by fitting displaySize through ImageUtil
 * or by scaling with zoomRatio. Subclasses call getResultSize and getZoomRatio and do the drawing
 * themselves.
 */
package cvj2.img.converter;

import cvj2.img.ImageUtil;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/** 画像サイズを変換する */
public abstract class ImageSizeConverter implements ImageConverter {
	private Dimension displaySize;
	private Double zoomRatio;

	/** 与えられた displaySize にフィットするようにサイズ変換する */
	public ImageSizeConverter(Dimension displaySize) { this.displaySize = displaySize; }

	/** zoomRatio 倍のサイズに変換する @param zoomRatio 変換倍率 */
	public ImageSizeConverter(Double zoomRatio) { this.zoomRatio = zoomRatio; }

	/** 変換後画像の元画像に対する対比 */
	public double getZoomRatio(BufferedImage img) {
		if (displaySize != null) {
			Dimension size = getResultSize(img);
			// In fit mode the ratio is the mean of the two axis ratios, e.g. 800x500 to 400x300
			// gives (0.5+0.6)/2 = 0.55.
			return ((double)size.width / img.getWidth() + (double)size.height / img.getHeight()) / 2;
		} else {
			return zoomRatio;
		}
	}

	/** 変換後画像のサイズを取得する */
	public Dimension getResultSize(BufferedImage img) {
		Dimension size = null;
		if (displaySize != null) {
			size = ImageUtil.calcImageFitSize(
				img.getWidth(), img.getHeight(),
				displaySize.width, displaySize.height);
		} else {
			// Casting truncates, so 3x3 at 0.3 gives 0x0, which the checks below raise to 1x1.
			size = new Dimension((int)(img.getWidth() * zoomRatio.doubleValue()),
								(int)(img.getHeight() * zoomRatio.doubleValue()));
		}

		// 最小を 1x1 とする。
		if (size.width <= 0)
			size.width = 1;
		if (size.height <= 0)
			size.height = 1;
		return size;
	}
}
