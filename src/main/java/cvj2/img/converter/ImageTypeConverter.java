/*
 * Redraws an image into a new BufferedImage of the chosen type, first filling it with the shared
 * static backgroundColor when that is set. An image already of that type is returned as is.
 */
package cvj2.img.converter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** 画像の型を変更する。
 * @see BufferedImage#getType()
 */
public class ImageTypeConverter implements ImageConverter {
	/** 変換背景塗りつぶし色 */
	public static Color backgroundColor = null;
	private int type;

	/**
	 * @param bufferedImageType BufferedImage#getType() で返される型を選択。
	 */
	public ImageTypeConverter(int bufferedImageType) {
		this.type = bufferedImageType;
	}

	/** 画像の型を変換する */
	@Override
	public BufferedImage cnv(BufferedImage img) {
		if (img.getType() == type)
			return img;

		BufferedImage newImg = new BufferedImage(img.getWidth(), img.getHeight(), type);
		Graphics2D g2 = (Graphics2D) newImg.getGraphics();
		// Filling before drawing lets this colour show through transparent source pixels.
		if (backgroundColor != null) {
			g2.setColor(backgroundColor);
			g2.fillRect(0, 0, newImg.getWidth(), newImg.getHeight());
		}
		g2.drawImage(img, null, 0, 0);
		g2.dispose();

		return newImg;
	}

}
