package cvj2.img.converter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Resizes with Image.getScaledInstance using an Image.SCALE_* hint, then copies the result into a
 * new image with the source's colour model.
 */
public class ImageSizeConverterScaledInstance extends ImageSizeConverter {
	private int imageHint;

	public ImageSizeConverterScaledInstance(Double zoomRatio, int imageHint) {
		// 変換方法:
		//   Image.SCALE_DEFAULT
		//   Image.SCALE_FAST
		//   Image.SCALE_SMOOTH
		super(zoomRatio);
		this.imageHint = imageHint;
	}

	public ImageSizeConverterScaledInstance(Dimension displaySize, int imageHint) {
		super(displaySize);
		this.imageHint = imageHint;
	}

	@Override
	public BufferedImage cnv(BufferedImage img) {
		// The size is at least 1x1, so the BufferedImage constructor accepts it.
		Dimension size = super.getResultSize(img);
		BufferedImage newImg = new BufferedImage(img.getColorModel(),
				img.getRaster().createCompatibleWritableRaster(size.width, size.height), img.isAlphaPremultiplied(), null);
		Graphics2D g2 = newImg.createGraphics();
		g2.drawImage(img.getScaledInstance(size.width, size.height, imageHint), 0, 0, null);
		g2.dispose();

		return newImg;
	}
}
