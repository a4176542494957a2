/*
 * Turns an image by getRotate() quarter turns, returning the input itself for zero. For one and
 * three turns, the rotation centre and, when needed, a shift on the longer axis are chosen so the
 * result fills the box from the origin with width and height swapped.
 */
package cvj2.img.converter;

import cvj2.img.ImageRotate;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/** 画像を回転する */
public class ImageConverterRotate implements ImageConverter {
	private ImageRotate rotate;

	/** @param rotate 回転量（90度単位） */
	public ImageConverterRotate(ImageRotate rotate) {
		this.rotate = rotate;
	}

	@Override
	public BufferedImage cnv(BufferedImage img) {
		if (rotate.getRotate() == 0)
			return img;

		int tranX = 0, tranY = 0;
		double centerX = img.getWidth() / 2.0, centerY = img.getHeight() / 2.0;

		// Example for 1 on a 400x300 image: x first shifts by -100, then the turn about (150,150)
		// maps (x,y) to (y, 400-x), which lands in a 300x400 box starting at the origin.
		if (rotate.getRotate() == 1) {
			if (img.getWidth() > img.getHeight()) {
				tranX = -(img.getWidth() - img.getHeight());
				centerX = centerY = img.getHeight() / 2.0;
			} else {
				centerX = centerY = img.getWidth() / 2.0;
			}
		} else if (rotate.getRotate() == 3) {
			if (img.getWidth() > img.getHeight()) {
				centerX = centerY = img.getHeight() / 2.0;
			} else {
				tranY = -(img.getHeight() - img.getWidth());
				centerX = centerY = img.getWidth() / 2.0;
			}
		}

		AffineTransform rotateAF = AffineTransform.getRotateInstance(-Math.toRadians(rotate.getRotate()*90), centerX, centerY);

		AffineTransform at = null;
		if (tranX == 0 && tranY == 0) {
			// 平行移動が無い場合は rotateAF そのもの
			at = rotateAF;
		} else {
			// 平行移動が有る場合は平行移動と rotateAF の合成
			at = AffineTransform.getTranslateInstance(tranX, tranY);
			// preConcatenate makes the translation apply first and the turn second.
			at.preConcatenate(rotateAF);
		}

		AffineTransformOp aop = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		return aop.filter(img, null);
	}
}
