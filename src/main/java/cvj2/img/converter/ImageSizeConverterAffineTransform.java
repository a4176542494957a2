package cvj2.img.converter;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/** 画像のサイズを変換する */
public class ImageSizeConverterAffineTransform extends ImageSizeConverter {
	private int affineTransformType;

	/**
	 * @param zoomRatio 変換倍率
	 * @param affineTransformType 変換方法
	 */
	public ImageSizeConverterAffineTransform(Double zoomRatio, int affineTransformType) {
		super(zoomRatio);
		this.affineTransformType = affineTransformType;
	}

	/**
	 * @param displaySize ディスプレイサイズ
	 * @param affineTransformType 変換方法
	 */
	public ImageSizeConverterAffineTransform(Dimension displaySize, int affineTransformType) {
		super(displaySize);
		this.affineTransformType = affineTransformType;
	}

	/** 画像のサイズを変換する */
	@Override
	public BufferedImage cnv(BufferedImage img) {
		double ratio = super.getZoomRatio(img);
		Dimension size = super.getResultSize(img);

		// One averaged ratio scales both axes, while the destination takes the exact result size.
		// Anything beyond it is clipped. affineTransformType is the AffineTransformOp
		// interpolation type.
		AffineTransformOp aop = new AffineTransformOp(AffineTransform.getScaleInstance(ratio, ratio), affineTransformType);

		// 変換後の画像情報の取得
		// The destination takes the source's colour model, which also serves custom types and
		// keeps the palette of indexed images.
		BufferedImage newImg = new BufferedImage(img.getColorModel(),
				img.getRaster().createCompatibleWritableRaster(size.width, size.height), img.isAlphaPremultiplied(), null);

		// filter draws into newImg and returns it.
		newImg = aop.filter(img, newImg);

		return newImg;
	}
}
